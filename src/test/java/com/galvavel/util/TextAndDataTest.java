/*
 * Covers the general helpers one area per test, each working on its own temporary files or
 * in-memory data. The areas are file and stream utilities, XML escaping, daily rolling files and
 * per-minute statistics, quotas, the tag registry, URL reading, flags, property files, logging,
 * dates, version checks and file listing. One test swaps the process-wide logger factory and
 * restores the default in a finally block, so later tests are not affected.
 */
package com.galvavel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvavel.util.config.PropertyReader;
import com.galvavel.util.config.PropertyReaderException;
import com.galvavel.util.flags.FlagParser;
import com.galvavel.util.flags.FlagParsingException;
import com.galvavel.util.flags.StringFlag;
import com.galvavel.util.log.ConsoleLoggerFactory;
import com.galvavel.util.log.Logger;
import com.galvavel.util.log.LoggerFactoryRegistry;
import com.galvavel.util.quota.QuotaEnforcer;
import com.galvavel.util.quota.QuotaRegistry;
import com.galvavel.util.sdcard.SdcardUtil;
import com.galvavel.util.stat.DailyRollingStatLineAppender;
import com.galvavel.util.stat.MinuteStat;
import com.galvavel.util.stat.WriterStatPrinter;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class TextAndDataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stringHelpersReadWriteMoveAndJoin() throws Exception {
        File from = new File(folder.newFolder("a"), "f.txt");
        StringUtil.writeToFile(from, "h\u00e9llo");
        File to = new File(folder.newFolder("b"), "g.txt");
        // The move crosses two folders, so the source must be gone afterwards and the UTF-8 text
        // must survive intact.
        assertTrue(StringUtil.moveFile(from, to));
        assertFalse(from.exists());
        assertEquals("h\u00e9llo", StringUtil.readFromFile(to));

        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 });
        // Only the first three bytes are taken; the stream stays positioned at the fourth, which
        // the next read returns.
        assertArrayEquals(new byte[] { 1, 2, 3 }, StringUtil.readFirstBytes(in, 3));
        assertEquals(4, in.read());
        // A stream shorter than the requested count gives null rather than a short array.
        assertNull(StringUtil.readFirstBytes(new ByteArrayInputStream(new byte[] { 1 }), 2));

        // A null throwable gives an empty string.
        assertEquals("", StringUtil.joinStackTrace(null));
        assertTrue(StringUtil.joinStackTrace(new IllegalStateException("why")).contains("IllegalStateException: why"));
        assertEquals("a,b", StringUtil.join(new String[] { "a", "b" }, ','));
    }

    @Test
    public void escapeXmlDropsControlCharactersEvenWhenNothingElseIsEscaped() {
        // Tab and newline are dropped, not escaped.
        assertEquals("ab", AeSafeStringUtil.escapeXml("a\tb\n"));
        // Angle brackets and the ampersand become numeric references, while the quotes become
        // named entities.
        assertEquals("&#60;a&#62; &quot;&apos;&#38;", AeSafeStringUtil.escapeXml("<a> \"'&"));
        String plain = "plain";
        // When nothing needs escaping, the same instance is returned and no copy is made.
        assertSame(plain, AeSafeStringUtil.escapeXml(plain));
    }

    @Test
    public void dailyRollingAppenderOpensANewFileWhenTheDatedNameChanges() throws Exception {
        // The array holds the current file name, so the overridden getFileName can switch days
        // between appends. The constructor argument is never read, because the name comes from the
        // override.
        final String[] name = { new File(folder.getRoot(), "day1.txt").getAbsolutePath() };
        DailyRollingLineAppender appender = new DailyRollingLineAppender("unused") {
            @Override
            protected String getFileName() {
                return name[0];
            }
        };
        appender.appendLine("first");
        appender.flush();
        // Changing the name imitates a day change; the next append must close day1 and open day2.
        name[0] = new File(folder.getRoot(), "day2.txt").getAbsolutePath();
        appender.appendLine("second");
        appender.flush();
        assertEquals("first\n", StringUtil.readFromFile(new File(folder.getRoot(), "day1.txt")));
        assertEquals("second\n", StringUtil.readFromFile(new File(folder.getRoot(), "day2.txt")));
    }

    @Test
    public void minuteStatsArePrintedToTheDailyFileWhenTheMinuteChanges() throws Exception {
        String prefix = new File(folder.getRoot(), "stat_").getAbsolutePath();
        DailyRollingStatLineAppender appender = new DailyRollingStatLineAppender(prefix);
        // The stat starts at 125000 ms, inside the minute that begins at 120000 ms.
        MinuteStat stat = new MinuteStat("Cls#hits", 125000, new WriterStatPrinter(appender));
        stat.addMeasurements(125000, 5, 1);
        stat.addMeasurements(130000, 3, 1);
        // Both values fall in the same minute, so the average at 170000 ms is (5 + 3) / 2 = 4.0.
        assertEquals(4.0, stat.getAverage(170000), 0.0);
        // 185000 ms lies past the 180000 ms minute boundary, so the finished minute is printed.
        // The line holds the minute start, the name, the sum 8 and the count 2.
        stat.flush(185000);
        appender.flush();
        // The stat file is named by the prefix plus today's date in the serialized date form.
        File file = new File(prefix + DateUtil.serializedDateTime(DateUtil.now()) + ".txt");
        assertEquals("120000:Cls#hits:8/2\n", StringUtil.readFromFile(file));
    }

    @Test
    public void quotasRefillOverTimeAndAreKeptPerKey() {
        // Two consumes at time 0 drain the enforcer and a third at 100 ms fails. By 600 ms enough
        // has refilled for one more. By 2000 ms it is full again.
        QuotaEnforcer enforcer = new QuotaEnforcer(0, 1000, 2);
        assertTrue(enforcer.consume(0));
        assertTrue(enforcer.consume(0));
        assertFalse(enforcer.consume(100));
        assertTrue(enforcer.consume(600));
        assertFalse(enforcer.isAtMax(600));
        assertTrue(enforcer.isAtMax(2000));

        QuotaRegistry registry = new QuotaRegistry(false, 0);
        registry.setQuota("login", 1000, 1);
        // A key with a limit of one allows alice one consume, and she is refused 1 ms later.
        assertTrue(registry.consume("login", "alice", 0));
        assertFalse(registry.consume("login", "alice", 1));
        // Quotas are kept per key, so bob still has his own allowance.
        assertTrue(registry.consume("login", "bob", 1));
    }

    @Test
    public void registryEntriesCanBeWalkedWhileNewTagsAreAdded() {
        Registry<StringBuilder> registry = new Registry<StringBuilder>(StringBuilder.class);
        // get creates an entry of the given class on first use for a tag.
        registry.get("a").append("x");
        registry.get("b");
        // Adding tags while iterating must neither throw nor feed the new tags back into the loop.
        // A size of 4 shows the loop visited only "a" and "b".
        for (java.util.Map.Entry<String, StringBuilder> entry : registry.getEntrySet()) {
            registry.get("new " + entry.getKey());
        }
        assertEquals(4, registry.size());
        assertEquals("x", registry.get("a").toString());
    }

    @Test
    public void urlReadGivesItsConnectionBackWhenTheAnswerIsNotOk() throws Exception {
        // The loopback server uses a free port and a backlog of one; it stands in for an HTTP host
        // that answers 404.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // readUrl must give null for a non-OK answer.
            Thread client = new Thread(() -> assertNull(AndroidUrlUtil.readUrl(null,
                    "http://127.0.0.1:" + server.getLocalPort() + "/version.txt")));
            client.start();
            try (Socket socket = server.accept()) {
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found"
                        .getBytes("US-ASCII"));
                // The five-second read timeout makes the test fail with an exception, rather than
                // hang, if the client never ends the connection.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                while (in.read() != -1) {
                    // the request, then the end that the client's release gives
                }
            }
            // Waits for the client thread so its call finishes inside this test.
            client.join();
        }
    }

    @Test
    public void flagsAreParsedInPairsWithDefaultsAndRequiredOnes() throws Exception {
        // The trailing "-name" has no value after it.
        FlagParser parser = new FlagParser(new String[] { "-w", "640", "-name" });
        assertEquals("640", new StringFlag("w").getValue(parser));
        // An unpaired or absent flag yields the default that the flag was built with.
        assertEquals("dflt", new StringFlag("name", "dflt").getValue(parser));
        try {
            // A flag with no default that is absent from the arguments must throw.
            new StringFlag("h").getValue(parser);
            fail();
        } catch (FlagParsingException expected) {
        }
        try {
            // Arguments that do not start with a dash are rejected when the parser is built.
            new FlagParser(new String[] { "w", "640" });
            fail();
        } catch (FlagParsingException expected) {
        }
    }

    @Test
    public void propertyFilesAreReadFromTheClasspathWithVariables() throws Exception {
        PropertyReader reader = new PropertyReader() {
            {
                assertEquals("here", getRequiredProperty("library-test.properties", "place"));
                assertEquals("d", getOptionalProperty("library-test.properties", "absent", "d"));
                try {
                    getRequiredProperty("library-test.properties", "absent");
                    fail();
                } catch (PropertyReaderException expected) {
                }
                try {
                    // A properties file that is not on the classpath must throw, not give empty
                    // properties.
                    getProperties("missing.properties");
                    fail();
                } catch (PropertyReaderException expected) {
                }
            }
        };
        Properties props = new Properties();
        props.setProperty("x", "1");
        assertEquals("a1b", PropertyReader.substVars("a${x}b", props));
        // An undefined variable is replaced by nothing.
        assertEquals("ab", PropertyReader.substVars("a${none}b", props));
    }

    @Test
    public void loggingGoesThroughTheRegisteredFactory() {
        // With no factory registered by the test, loggers are AndroidLogger.
        assertTrue(Logger.getLogger("x").getClass().getSimpleName().equals("AndroidLogger"));
        // SILENCE accepts an error with an exception and writes nothing.
        Logger.SILENCE.error("nothing happens", new RuntimeException());
        LoggerFactoryRegistry.setLoggerFactory(new ConsoleLoggerFactory());
        try {
            assertEquals("ConsoleLogger", Logger.getLogger(TextAndDataTest.class).getClass().getSimpleName());
        } finally {
            // The factory is global state, so the default is restored even if the assertion fails.
            LoggerFactoryRegistry.setLoggerFactory(new com.galvavel.util.log.LoggerFactoryImpl());
        }
    }

    @Test
    public void datesParseAndSerializeInTheFixedZone() throws Exception {
        // An eight-digit date parses and serializes back unchanged, in the zone DateUtil reports.
        DateTime date = DateUtil.parseDateTime("20240131");
        assertEquals("20240131", DateUtil.serializedDateTime(date));
        assertEquals(DateUtil.getDateTimeZone(), date.getZone());
        try {
            // Four digits are too short for the format, so parsing throws DateTimeFormatException.
            DateUtil.parseDateTime("2024");
            fail();
        } catch (DateTimeFormatException expected) {
        }
    }

    @Test
    public void versionsCompareFieldByFieldAndLinesParse() throws Exception {
        // Fields compare as numbers, not text: 2 < 10, so 1.2.3 needs an upgrade to 1.10.
        assertTrue(VersionChecker.isUpgradeRequired("1.2.3", "1.10"));
        // A missing field counts as lower, so 1.2 is older than 1.2.1.
        assertTrue(VersionChecker.isUpgradeRequired("1.2", "1.2.1"));
        assertFalse(VersionChecker.isUpgradeRequired("2.0", "1.9"));
        // A non-numeric field means no upgrade is reported.
        assertFalse(VersionChecker.isUpgradeRequired("1.x", "1.5"));
        // The line splits on '#' into name, version, market URL and description, and the
        // description splits on ';'.
        AppVersion version = new AppVersion("App#1.1#market://x#one;two");
        assertEquals("market://x", version.getMarketUrl());
        assertEquals(Arrays.asList("one", "two"), Arrays.asList(version.getDescription()));
        try {
            // A line without the description field must throw.
            new AppVersion("App#1.1#market://x");
            fail();
        } catch (AppVersion.AppVersionParseException expected) {
        }
    }

    @Test
    public void filesAreListedNewestFirstAndFoldersDeletedRecursively() throws Exception {
        File dir = folder.newFolder("videos");
        File older = new File(dir, "old");
        File newer = new File(dir, "new");
        StringUtil.writeToFile(older, "1");
        StringUtil.writeToFile(newer, "22");
        StringUtil.writeToFile(new File(dir, "new_met"), "meta");
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        // The listing spans a folder that does not exist and skips names ending in "_met". Files
        // are ordered by last-modified time, newest first.
        List<File> files = SdcardUtil.listFilesByFreshness(new File[] { dir, new File(dir, "none") },
                new SuffixAvoidNameFilter("_met"));
        assertEquals(Arrays.asList(newer, older), files);

        new File(dir, "sub").mkdir();
        StringUtil.writeToFile(new File(dir, "sub/x"), "x");
        DiskUtil.recursiveDelete(dir);
        assertFalse(dir.exists());
        // A null folder is accepted without throwing.
        DiskUtil.recursiveDelete(null);
    }
}
