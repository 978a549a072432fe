/*
 * Exercises the library's cryptography helpers through round trips, checking that what goes in
 * comes back out. Password-based encryption is tested on short text and on a file stream. RSA is
 * tested on strings, bytes, serialized objects, files and keys stored as text, with each key able
 * to encrypt. The Base64 codec is checked on a known value and on bad input.
 */
package com.galvavel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;

public class CryptoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pbeTextShorterThanOneBlockRoundTripsAndAWrongPasswordDoesNotGiveItBack() throws Exception {
        // "abc" is shorter than one cipher block, so the whole message sits in the padded final
        // block.
        String encrypted = PbeUtil.encryptText("pw", "abc");
        assertEquals("abc", PbeUtil.decryptText("pw", encrypted));
        // Either outcome passes: the decryption throws DecryptionRuntimeException, or it returns
        // something other than the plain text.
        try {
            assertNotEquals("abc", PbeUtil.decryptText("other", encrypted));
        } catch (DecryptionRuntimeException expected) {
            // a wrong password usually breaks the padding
        }
    }

    @Test
    public void pbeStreamRoundTripsThroughAFile() throws Exception {
        // The values 0 to 255 repeat in 1000 bytes, which spans many cipher blocks and leaves a
        // partial block at the end.
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String file = new File(folder.getRoot(), "secret.bin").getAbsolutePath();
        StringUtil.writeBytes(PbeUtil.openEncryptionOutputStream("pw", file), data);
        InputStream in = PbeUtil.openDecryptionInputStream("pw", file);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        AeSafeStringUtil.copyBytes(in, out);
        in.close();
        assertArrayEquals(data, out.toByteArray());

        // The one-element array lets the anonymous stream record its close, since the captured
        // local cannot be reassigned.
        final boolean[] closed = { false };
        new PbeEncryptionOutputStream("pw", new java.io.ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        }).close();
        // Closing the encrypting stream must also close the stream it wraps, or a file underneath
        // would stay open.
        assertTrue(closed[0]);
    }

    @Test
    public void rsaRoundTripsStringsBytesObjectsAndFilesInBothKeyDirections() throws Exception {
        KeyPair pair = RsaUtil.generateKeyPair();
        // The non-ASCII character tests the string encoding, and 306 characters is more than fits
        // in one RSA block.
        String text = "h\u00e9llo " + "x".repeat(300);
        assertEquals(text, RsaUtil.decryptString(pair.getPrivate(), RsaUtil.encryptString(pair.getPublic(), text)));
        // Same round trip with the keys swapped: encrypt with the private key and decrypt with the
        // public one.
        assertEquals(text, RsaUtil.decryptString(pair.getPublic(), RsaUtil.encryptString(pair.getPrivate(), text)));

        // Exactly two chunks of 117 bytes, so the test expects two encrypted blocks that total 256
        // bytes.
        byte[] bytes = new byte[117 * 2];
        Arrays.fill(bytes, (byte) 7);
        byte[] encrypted = RsaUtil.encryptBytes(pair.getPublic(), bytes);
        assertEquals(256, encrypted.length);
        assertArrayEquals(bytes, RsaUtil.decryptBytes(pair.getPrivate(), encrypted));
        // Empty input must come back as an empty array, not null.
        assertArrayEquals(new byte[0], RsaUtil.decryptBytes(pair.getPrivate(), RsaUtil.encryptBytes(pair.getPublic(), new byte[0])));

        ArrayList<String> object = new ArrayList<String>(Arrays.asList("a", "b"));
        assertEquals(object, RsaUtil.decryptObject(pair.getPrivate(), RsaUtil.encryptObject(pair.getPublic(), object)));

        String file = new File(folder.getRoot(), "rsa.bin").getAbsolutePath();
        OutputStream out = RsaUtil.openEncryptingOutputStream(pair.getPublic(), file);
        out.write(bytes);
        out.close();
        InputStream in = RsaUtil.openDecryptingInputStream(pair.getPrivate(), file);
        byte[] back = new byte[bytes.length];
        // The whole buffer must arrive in one read, followed by end of stream.
        assertEquals(bytes.length, in.read(back));
        assertEquals(-1, in.read());
        in.close();
        assertArrayEquals(bytes, back);

        // The keys are written out as text and parsed back, then used for a round trip.
        String publicText = RsaUtil.getKeyAsString(pair.getPublic());
        String privateText = RsaUtil.getKeyAsString(pair.getPrivate());
        assertEquals(text, RsaUtil.decryptString(RsaUtil.getPrivateKeyFromString(privateText),
                RsaUtil.encryptString(RsaUtil.getPublicKeyFromString(publicText), text)));
    }

    @Test
    public void base64IgnoresWhitespaceAndRejectsGarbage() throws Exception {
        assertEquals("aGVsbG8=", Base64.encode("hello".getBytes("UTF-8")));
        // The newline inside the encoded text is skipped.
        assertEquals("hello", new String(Base64.decode("aGVs\nbG8="), "UTF-8"));
        try {
            // The space and "!" are not Base64 characters, so decoding must throw Base64Exception.
            Base64.decode("not base64!");
            fail();
        } catch (Base64Exception expected) {
        }
    }
}
