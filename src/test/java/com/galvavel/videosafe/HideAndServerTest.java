/*
 * Drives the hide screen, the start screen's rating and upgrade prompts, the version checker and
 * the crash-trace upload against an UpdateServer from host. The hide tests share a video URI into
 * HideVideoActivity and check the toast, whether the activity finishes, and the hidden count from
 * ListPrivateVideoActivity. The start tests first store an agreement so VideoSafeStartActivity
 * goes past it. They then wait with waitUntil before reading dialogs and the next started intent.
 * The server is kept in a field so that tearDown stops whatever a test left running.
 */
package com.galvavel.videosafe;

import static com.galvavel.videosafe.AppTestSupport.addPublicVideo;
import static com.galvavel.videosafe.AppTestSupport.app;
import static com.galvavel.videosafe.AppTestSupport.idle;
import static com.galvavel.videosafe.AppTestSupport.nextStarted;
import static com.galvavel.videosafe.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavel.util.AgreementDbAdapter;
import com.galvavel.util.AppVersion;
import com.galvavel.util.StringUtil;
import com.galvavel.util.VersionChecker;
import com.galvavel.util.VersionCheckerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import host.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HideAndServerTest {
    /**
     * Server built for the current test, or null; tests that stop it themselves clear it so
     * tearDown does not stop it a second time.
     */
    private UpdateServer server;

    @Before
    public void setUp() {
        // Run before each test because the tests insert, query and share rows under
        // VideoSafeConstants.VIDEO_BASE_URI through the content resolver.
        AppTestSupport.registerMediaProvider();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a share intent as another app would send it: ACTION_SEND with type video/3gpp and the
     * video's URI in EXTRA_STREAM, which is how HideVideoActivity gets its input in every test
     * here.
     */
    private static Intent share(Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType("video/3gpp").putExtra(Intent.EXTRA_STREAM, uri);
    }

    @Test
    public void sharedVideoIsPreviewedAndHidden() throws Exception {
        Uri row = addPublicVideo("shared.3gp");
        HideVideoActivity activity = Robolectric.buildActivity(HideVideoActivity.class, share(row)).setup().get();
        // The preview image must already be loaded before the hide button is pressed.
        assertNotNull(((ImageView) activity.findViewById(R.id.image_view)).getDrawable());
        activity.findViewById(R.id.hideButton).performClick();
        assertEquals(app().getString(R.string.made_private), ShadowToast.getTextOfLatestToast());
        // Hiding finishes the screen and leaves exactly one video in the private store.
        assertTrue(activity.isFinishing());
        assertEquals(1, ListPrivateVideoActivity.getHiddenVideoCount(app()));
    }

    @Test
    public void alreadyHiddenOrUnknownVideoIsRefused() throws Exception {
        // A file in the app's own private folder, plus a media row whose DATA points at it, makes
        // a video that already looks hidden; the screen must refuse it with
        // fail_already_hidden_video rather than move it again.
        File hidden = new File(VideoSafeConstants.getSelfDir(app()), "1234");
        hidden.getParentFile().mkdirs();
        hidden.createNewFile();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Video.Media.DATA, hidden.getAbsolutePath());
        Uri hiddenRow = app().getContentResolver().insert(VideoSafeConstants.VIDEO_BASE_URI, values);
        HideVideoActivity again = Robolectric.buildActivity(HideVideoActivity.class, share(hiddenRow)).setup().get();
        assertEquals(app().getString(R.string.fail_already_hidden_video), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());

        // Row 999 was never inserted, so the lookup finds nothing and the general fail_hide_video
        // toast is shown instead.
        Uri missing = Uri.withAppendedPath(VideoSafeConstants.VIDEO_BASE_URI, "999");
        HideVideoActivity unknown = Robolectric.buildActivity(HideVideoActivity.class, share(missing)).setup().get();
        assertEquals(app().getString(R.string.fail_hide_video), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());

        // Hidden at once, without a preview, where no provider answers the shared URI.
        Intent direct = share(Uri.parse("content://nobody.here/video/1")).putExtra("KEY_HIDE_DIRECT", true);
        // Only finishing is checked on the direct path; no toast is asserted.
        assertTrue(Robolectric.buildActivity(HideVideoActivity.class, direct).setup().get().isFinishing());
    }

    @Test
    public void ratingPromptAppearsOnceMoreThanTwoVideosAreHidden() throws Exception {
        // The stored agreement lets the start screen skip its agreement dialog; this first start
        // happens while the hidden count is still zero.
        AgreementDbAdapter.createAgreement(app(), 1L, "Video Safe");
        Robolectric.buildActivity(VideoSafeStartActivity.class).setup();
        // Three hides bring the hidden count to 3, one more than two, the case the test name says
        // brings up the prompt.
        for (int i = 0; i < 3; i++) {
            Uri row = addPublicVideo("rated" + i + ".3gp");
            Robolectric.buildActivity(HideVideoActivity.class, share(row)).setup().get()
                    .findViewById(R.id.hideButton).performClick();
        }
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        // The prompt is read from the second start; its positive button opens the store page for
        // this package.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.share_love), shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's follow-up work run before the started intent is read.
        idle();
        assertEquals("market://details?id=com.galvavel.videosafe", nextStarted(activity).getDataString());
    }

    /**
     * Stores the agreement, then builds and starts the start screen so it skips the agreement
     * dialog.
     */
    private VideoSafeStartActivity startPastAgreement() {
        AgreementDbAdapter.createAgreement(app(), 1L, "Video Safe");
        return Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
    }

    @Test
    public void newerPublishedVersionShowsUpgradeDialog() throws Exception {
        // The published line holds four #-separated fields: app name, version, store URI and
        // notes, with the notes split on ';'. Here 1.1 is newer than the installed 1.0, so the
        // dialog appears, and "Faster;Smaller" becomes two paragraphs after the headline, as the
        // expected text shows.
        server = new UpdateServer(80, "Video Safe#1.1#market://details?id=com.galvavel.videosafe#Faster;Smaller\n");
        VideoSafeStartActivity activity = startPastAgreement();
        // The dialog does not exist yet when setup returns, so the test polls until it does.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) upgrade.findViewById(R.id.version_new)).getText().toString();
        assertEquals("Video Safe version 1.1 is now available.\n\nFaster\n\nSmaller", text);
        assertTrue(((TextView) upgrade.findViewById(R.id.version_old)).getText().toString().contains("1.0"));
        // The negative button is the upgrade action here: it opens the store URI from the
        // published line and finishes the start screen.
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=com.galvavel.videosafe", nextStarted(activity).getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueOnUpgradeDialogGoesOnToPasswordScreen() throws Exception {
        // With 2.0 published the dialog still appears, but its positive button skips the upgrade
        // and the screen goes on to PasswordSetupActivity, since no password is stored.
        server = new UpdateServer(80, "Video Safe#2.0#market://details?id=com.galvavel.videosafe#New\n");
        VideoSafeStartActivity activity = startPastAgreement();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PasswordSetupActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void equalOrMalformedVersionAndMissingServerGoStraightOn() throws Exception {
        // Three cases that must all go straight on with no dialog: a published 1.0 equal to the
        // installed version, a body that does not parse as a version line, and no server at all
        // (null).
        for (String published : new String[] { "Video Safe#1.0#market://x#Same\n", "not a version file\n", null }) {
            server = published == null ? null : new UpdateServer(80, published);
            VideoSafeStartActivity activity = startPastAgreement();
            // Finishing is the signal here, since no dialog will appear to wait for.
            waitUntil(activity::isFinishing);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(PasswordSetupActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
            // Stopped within each round because each round builds a new server on port 80.
            if (server != null) {
                server.stop();
            }
        }
        // Cleared so tearDown does not stop the last server again.
        server = null;
    }

    @Test
    public void versionCheckWithoutAReadableCurrentVersionStillAnswers() throws Exception {
        server = new UpdateServer(80, "Video Safe#1.1#market://details?id=com.galvavel.videosafe#New\n");
        // A one-element array lets the anonymous listener hand its result back, and waitUntil
        // polls it.
        final AppVersion[] latest = { null };
        // A context whose package name matches no installed package, so no current version can be
        // read for it.
        ContextWrapper unknownPackage = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        VersionChecker.retrieveLatestVersion(unknownPackage, new VersionCheckerListener() {
            public void versionRetrieved(boolean upgradeRequired, AppVersion currentVersion, AppVersion upgradeToVersion,
                    AppVersion premierVersion) {
                // Without a current version no upgrade is called for, yet the published version is
                // still parsed and passed on.
                assertFalse(upgradeRequired);
                assertNull(currentVersion);
                latest[0] = upgradeToVersion;
            }

            public void failedVersionRetrieval() {
            }
        }, "http://updates.example/app/version_1.0_up.txt");
        waitUntil(() -> latest[0] != null);
        assertEquals("1.1", latest[0].getVersion());
    }

    @Test
    public void uncaughtExceptionIsSavedAndUploadedAtNextStart() throws Exception {
        // Built with a null body, so here the server only collects the uploaded crash reports.
        server = new UpdateServer(80, null);
        // The first start must finish before the crash, so that whatever it sets up to catch
        // uncaught exceptions is in place.
        VideoSafeStartActivity first = startPastAgreement();
        waitUntil(first::isFinishing);
        // An exception thrown and not caught on a plain thread goes to the default
        // uncaught-exception handler, and a .stacktrace file under getFilesDir is expected to
        // result.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        crashing.start();
        crashing.join();
        File[] traces = app().getFilesDir().listFiles((d, n) -> n.endsWith(".stacktrace"));
        assertEquals(1, traces.length);
        // Trace file names begin with the installed version and a dash, here "1.0-".
        assertTrue(traces[0].getName().startsWith("1.0-"));

        // The next start uploads the saved trace as one report with package_name, package_version
        // and content fields, then deletes the file.
        VideoSafeStartActivity second = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        waitUntil(second::isFinishing);
        assertEquals(1, server.crashReports.size());
        Map<String, String> report = server.crashReports.get(0);
        assertEquals("com.galvavel.videosafe", report.get("package_name"));
        assertEquals("1.0", report.get("package_version"));
        assertTrue(report.get("content").contains("boom in a worker"));
        assertFalse(traces[0].exists());

        // One submission takes ten traces; the rest wait for the next start.
        for (int i = 0; i < 12; i++) {
            StringUtil.writeToFile(new File(app().getFilesDir(), "1.0-" + i + ".stacktrace"), "trace " + i);
        }
        VideoSafeStartActivity third = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        waitUntil(third::isFinishing);
        // The one earlier report plus 10 from this start gives 11, and the 12 files written minus
        // the 10 sent leaves 2.
        assertEquals(11, server.crashReports.size());
        assertEquals(2, app().getFilesDir().listFiles((d, n) -> n.endsWith(".stacktrace")).length);
    }
}
