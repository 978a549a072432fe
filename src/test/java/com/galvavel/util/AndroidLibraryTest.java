/*
 * Robolectric tests for the shared utility library, each working on the sandboxed application from
 * RuntimeEnvironment and its files folder. A licence round trip pairs LicenseClient with a
 * LicenseProvider behind a test content provider, using key strings from RsaUtil. Other tests
 * exercise storage and settings helpers, SD card and market helpers, dialog fragments, image
 * sampling, saving and YUV encoding, adapters and the image flipper, status lines, shaders and GL
 * objects, and two camera activities built without layouts. Some tests make Robolectric's bitmap
 * decoder reject invalid image data so that decoding non-image bytes fails.
 */
package com.galvavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvavel.util.image.WritableRgbImage;
import com.galvavel.util.image.WritableYuvImage;
import com.galvavel.util.license.LicenseClient;
import com.galvavel.util.license.LicenseProvider;
import com.galvavel.util.rating.RatingDialogFragment;
import com.galvavel.util.sdcard.SdcardErrorDialogFragment;
import com.galvavel.util.status.StatusRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLibraryTest {

    /**
     * Robolectric's application context, so files and settings land in the test's sandbox folders.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The licence app's side: a provider that hands each query to a LicenseProvider. */
    public static class TestLicenseProvider extends ContentProvider {
        /**
         * Read on every query, so a test swaps the provider's public key by assigning this field,
         * without registering the provider again.
         */
        static String publicKey;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A fresh LicenseProvider per query picks up the current key and answers the client's
            // challenge.
            return new LicenseProvider(publicKey).query(uri, projection, selection, args, sortOrder);
        }

        /**
         * The client only queries; the other provider operations answer null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void licenceChallengeIsAnsweredOnlyByTheMatchingKey() throws Exception {
        KeyPair pair = RsaUtil.generateKeyPair();
        Robolectric.setupContentProvider(TestLicenseProvider.class, "licence.test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String privateKey = RsaUtil.getKeyAsString(pair.getPrivate());

        TestLicenseProvider.publicKey = RsaUtil.getKeyAsString(pair.getPublic());
        // The private and public keys come from one pair, so the challenge is answered and the
        // check passes.
        assertTrue(new LicenseClient(activity, "content://licence.test", privateKey).queryLicense());
        // No provider is registered at this authority, so the check is false.
        assertFalse(new LicenseClient(activity, "content://nobody.here", privateKey).queryLicense());
        assertFalse(new LicenseClient(activity, "content://licence.test", "").queryLicense());

        // A public key from a second, unrelated pair makes the same private key fail, so passing
        // depends on the keys matching.
        TestLicenseProvider.publicKey = RsaUtil.getKeyAsString(RsaUtil.generateKeyPair().getPublic());
        assertFalse(new LicenseClient(activity, "content://licence.test", privateKey).queryLicense());
    }

    @Test
    public void singleRowCursorHoldsOneRowOfAllowedTypes() {
        // One column each of a String, a Long and null, all values the cursor accepts.
        SingleRowCursor cursor = new SingleRowCursor(new String[] { "s", "l", "n" }, new Object[] { "x", 5L, null });
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("x", DbUtil.readString(cursor, "s"));
        assertEquals(5L, DbUtil.readLong(cursor, "l"));
        // The null column is checked by index: "n" is the third name, so index 2.
        assertTrue(cursor.isNull(2));
        try {
            // A plain Object is not an accepted value type, so the constructor must throw
            // IllegalArgumentException.
            new SingleRowCursor(new String[] { "a" }, new Object[] { new Object() });
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void settingsAndAgreementsAreStored() throws Exception {
        SettingDbAdapter settings = new SettingDbAdapter(app());
        // Reading a missing key returns the default 7, and the next assertion expects the key to
        // exist afterwards.
        assertEquals(7, settings.getInteger("n", 7));
        assertTrue(settings.keyExists("n"));
        settings.setInteger("n", 9);
        settings.setBoolean("b", true);
        // 2^40 is 1099511627776, past the int range, so this checks that longs round-trip whole.
        settings.setLong("l", 1L << 40);
        assertEquals(9, settings.getInteger("n", 7));
        assertTrue(settings.getBoolean("b", false));
        assertEquals(1L << 40, settings.getLong("l", 0));
        settings.deleteKey("n");
        assertFalse(settings.keyExists("n"));
        // The file's folder does not exist yet; reads return the default 3 until setIntInFile
        // writes 12.
        File file = new File(app().getFilesDir(), "count/value.txt");
        assertEquals(3, settings.getIntFromFile(file, 3));
        settings.setIntInFile(file, 12);
        assertEquals(12, settings.getIntFromFile(file, 3));
        settings.close();

        // Before any agreement is created, none exists at all.
        assertFalse(AgreementDbAdapter.hasAgreement(app()));
        AgreementDbAdapter.createAgreement(app(), 10L, "App 1");
        assertTrue(AgreementDbAdapter.hasAgreement(app(), "App 1"));
        assertFalse(AgreementDbAdapter.hasAgreement(app(), "App 2"));
        // The check without a name passes once any agreement exists.
        assertTrue(AgreementDbAdapter.hasAgreement(app()));
    }

    @Test
    public void sdcardHelpersFindDuplicateFoldersAndStartFeedbackEmail() {
        File root = android.os.Environment.getExternalStorageDirectory();
        File other = new File(app().getFilesDir(), "card2");
        // Stores another folder as the chosen card, together with the current hardware type, so
        // getSdcardDirectory is expected to return that folder.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("INIT_SDCARD", other.getAbsolutePath())
                .putString("HARDWARE_TYPE", com.galvavel.util.sdcard.SdcardUtil.getHardwareType()).commit();
        assertEquals(other, com.galvavel.util.sdcard.SdcardUtil.getSdcardDirectory(app()));
        new File(root, app().getPackageName()).mkdirs();
        // The package folder exists under one root only, so there is no duplicate yet.
        assertFalse(com.galvavel.util.sdcard.SdcardUtil.hasDupe(app()));
        new File(other, app().getPackageName()).mkdirs();
        // Both roots now hold the package folder, and hasDupe reports it.
        assertTrue(com.galvavel.util.sdcard.SdcardUtil.hasDupe(app()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without system information, the body is expected to be the given text with three line
        // breaks before it and two after.
        com.galvavel.util.sdcard.SdcardUtil.startFeedbackEmail(activity, false, "Subject", "Body", "me@app.example");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\n\n\nBody\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dialogFragmentsWorkWhenRecreatedAndWithAnyAppIcon() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the system recreates it: no caller has set its fields.
        new SdcardErrorDialogFragment().show(activity.getSupportFragmentManager(), "recreated");
        // Idling the main looper lets the fragment transaction run and the dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        // The error dialog's negative button is expected to start a send intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

        // The app icon is a ColorDrawable rather than a bitmap drawable, and the rating dialog
        // must still show.
        shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(), new ColorDrawable(0xff3366cc));
        new RatingDialogFragment().show(activity.getSupportFragmentManager(), "rating");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void packageAndActivityHelpersLaunchScreensAndMarket() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("market://details?id=a.b", PackageUtil.getMarketUri("a.b"));
        // Robolectric's package manager knows no such package.
        assertFalse(PackageUtil.isPackageInstalled(activity, "a.b"));
        ActivityUtil.launchMarketActivity(activity, "a.b");
        assertEquals("market://details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
        ActivityUtil.launchAndFinish(activity, Activity.class);
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // launchAndFinish both starts the named activity and finishes the caller.
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a quality-90 JPEG and returns the same file.
     */
    private static File writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void imagesAreSampledRotatedAndThumbnailed() throws Exception {
        // Sampling 4000x3000 by the expected 4 gives 1000x750, within the 1600x1600 bound.
        assertEquals(4, ImageSampleUtil.getSampleSizeWithMaxBound(4000, 3000, 1600, 1600));
        File image = writeJpeg(new File(app().getFilesDir(), "wide.jpg"), 200, 100);
        // A quarter turn swaps the sides, so the 200x100 JPEG becomes 100 wide and 200 high.
        assertTrue(ImageSampleUtil.rotateFile(image.getAbsolutePath(), 90));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the size, with no pixel memory.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(200, bounds.outHeight);

        String thumbs = new File(app().getFilesDir(), "thumbs").getAbsolutePath();
        assertNotNull(ImageSampleUtil.getImageThumbNail(image, thumbs, 32, 32));
        // The thumbnail's path is the thumbnail folder followed by the image's full absolute path.
        File thumb = new File(thumbs + image.getAbsolutePath());
        assertTrue(thumb.exists());
        assertTrue(ImageSampleUtil.deleteThumbNail(thumbs, image.getAbsolutePath()));
        // A missing source gives null rather than an exception.
        assertNull(ImageSampleUtil.getImageThumbNail(new File("/no/such.jpg"), thumbs, 32, 32));

        File text = new File(app().getFilesDir(), "text.jpg");
        StringUtil.writeToFile(text, "not an image");
        // Makes Robolectric's decoder reject bytes that are not an image, so rotating the text
        // file must fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertFalse(ImageSampleUtil.rotateFile(text.getAbsolutePath(), 90));
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Cropping a 40x40 square to 10 gives width 10 and must leave the source bitmap
        // unrecycled.
        assertEquals(10, ImageSampleUtil.crop(square, 10).getWidth());
        assertFalse(square.isRecycled());
    }

    @Test
    public void picturesAreSavedAndYuvFramesEncoded() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Saves the JPEG bytes under "pics" and returns the new file's path.
        String saved = PictureDiskUtil.savePicture(new File(app().getFilesDir(), "pics").getAbsolutePath(),
                jpeg.toByteArray());
        assertNotNull(BitmapFactory.decodeFile(saved));
        // Moving into a missing folder gives null and leaves the saved file in place.
        assertNull(PictureDiskUtil.savePicture(new File(saved).getParent() + "/missing", saved, "final.jpg"));
        assertTrue(new File(saved).exists());
        // A move within the existing folder returns the new path and removes the old file.
        String moved = PictureDiskUtil.savePicture(new File(saved).getParent(), saved, "final.jpg");
        assertTrue(new File(moved).exists());
        assertFalse(new File(saved).exists());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid data rejected, bytes that are not a JPEG are not saved and null comes back.
        assertNull(PictureDiskUtil.savePicture(new File(saved).getParent(), "not an image".getBytes("UTF-8")));

        int width = 4;
        int height = 2;
        // A 4x2 YUV 4:2:0 frame has 8 luma bytes followed by 4 chroma bytes, 12 in all.
        byte[] yuv = new byte[width * height * 3 / 2];
        Arrays.fill(yuv, 0, width * height, (byte) 235);
        // Luma 235 with neutral chroma 128 is video-range white, which the test expects to come
        // out as red 254 in the first pixel.
        Arrays.fill(yuv, width * height, yuv.length, (byte) 128);
        WritableYuvImage frame = new WritableYuvImage();
        frame.copyContent(yuv, width, height);
        WritableRgbImage rgb = new WritableRgbImage();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the frame as JPEG into out and fills rgb with the converted pixels.
        Bitmap encoded = PictureDiskUtil.encodeAsJpeg(frame, out, 90, null, rgb);
        assertEquals(width, encoded.getWidth());
        assertEquals(254, com.galvavel.util.image.ColorUtil.red(rgb.getRgbArray()[0]));
        assertTrue(out.size() > 0);
        WritableRgbImage copy = new WritableRgbImage();
        rgb.copyInto(copy);
        // A fresh copy compared with its source must not count as changed.
        assertFalse(rgb.pixelChangedTooMuch(copy));
    }

    @Test
    public void contactImagesAreStoredAndLinked() throws Exception {
        String dir = new File(app().getFilesDir(), "contacts").getAbsolutePath();
        // An image store under "contacts" with extension "jpg", which also keeps links between
        // contact ids and image paths.
        ImagePersistAdapter store = new ImagePersistAdapter(app(), null, dir, "jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File image = store.savePicture(jpeg.toByteArray());
        assertTrue(image.getName().endsWith(".jpg"));
        store.linkContactAndImage(7, image.getAbsolutePath());
        // Linking the same pair twice must still leave one link each way.
        store.linkContactAndImage(7, image.getAbsolutePath());
        assertEquals(Collections.singletonList(image), store.fetchImages(7));
        assertEquals(Collections.singletonList(7L), store.fetchContacts(image.getAbsolutePath()));
        // Deleting the file removes it from disk and from contact 7's images.
        store.deleteFile(image);
        assertFalse(image.exists());
        assertTrue(store.fetchImages(7).isEmpty());
        store.close();
    }

    @Test
    public void galleryAdapterShowsAPlaceholderWithoutAttachingItAndDecodesChangedFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gallery gallery = new Gallery(activity);
        // An empty file list still gives one row, a placeholder.
        ImageDisplayAdapter adapter = new ImageDisplayAdapter(activity, gallery, Collections.<File>emptyList(),
                android.R.layout.simple_list_item_1, 50, 50);
        assertEquals(1, adapter.getCount());
        View placeholder = adapter.getView(0, null, gallery);
        // The placeholder must be a new view, and it must not be added to the gallery, which keeps
        // zero children.
        assertNotSame(gallery, placeholder);
        assertTrue(placeholder instanceof TextView);
        assertEquals(0, gallery.getChildCount());

        adapter.changeImages(Collections.singletonList(writeJpeg(new File(app().getFilesDir(), "a.jpg"), 40, 20)));
        // Once images exist, passing the placeholder as the recycled view must still give an
        // ImageView.
        View image = adapter.getView(0, placeholder, gallery);
        assertTrue(image instanceof ImageView);
        // A portrait 20x40 file replaces the landscape 40x20 one at the same position, and the
        // recycled ImageView must show the new, taller bitmap.
        adapter.changeImages(Collections.singletonList(writeJpeg(new File(app().getFilesDir(), "b.jpg"), 20, 40)));
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) adapter.getView(0, image, gallery))
                .getDrawable()).getBitmap();
        assertTrue(shown.getHeight() > shown.getWidth());
    }

    @Test
    public void flipperShowsTheCursorsNextAndPreviousImages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Bitmap> images = Arrays.asList(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        // A one-element array lets the anonymous cursor change the index.
        final int[] index = { 0 };
        FlipperUtil.BitmapCursor cursor = new FlipperUtil.BitmapCursor() {
            public Bitmap getBitmap() {
                return images.get(index[0]);
            }

            public boolean hasNext() {
                return index[0] < images.size() - 1;
            }

            public boolean hasPrevious() {
                return index[0] > 0;
            }

            public void scrollNext() {
                index[0]++;
            }

            public void scrollPrevious() {
                index[0]--;
            }

            public void onDestroy() {
            }
        };
        ViewFlipper flipper = new ViewFlipper(activity);
        ImageView view0 = new ImageView(activity);
        ImageView view1 = new ImageView(activity);
        flipper.addView(view0);
        flipper.addView(view1);
        View prev = new View(activity);
        View next = new View(activity);
        // The two ImageViews are the flipper's pages; prev and next are the views shown or hidden
        // according to the cursor's position.
        FlipperUtil util = new FlipperUtil(activity, cursor, flipper, view0, view1, prev, next);
        util.loadCurrentImage();
        // At the first image, the previous view is invisible or gone.
        assertEquals(View.INVISIBLE == prev.getVisibility() || View.GONE == prev.getVisibility(), true);
        util.flipToNext();
        assertEquals(1, index[0]);
        assertEquals(images.get(1), ((android.graphics.drawable.BitmapDrawable) ((ImageView) flipper.getCurrentView())
                .getDrawable()).getBitmap());
        // At the last image, flipping on does nothing and the index stays 1.
        util.flipToNext();
        assertEquals(1, index[0]);
        util.flipToPrevious();
        assertEquals(0, index[0]);

        long t = android.os.SystemClock.uptimeMillis();
        // A leftward drag of 100 pixels, x from 300 to 200, is expected to move from image 0 to
        // image 1.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals(1, index[0]);
    }

    @Test
    public void statusLinesKeepTheNewestLines() {
        TextView view = new TextView(app());
        // Keeps at most two lines, so the first of three is dropped.
        StatusRunnable status = new StatusRunnable(view, 2);
        status.addStatus("one");
        status.addStatus("two");
        status.addStatus("three");
        // The text view is updated through the main looper, so the update runs only when the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        String text = view.getText().toString();
        assertFalse(text.contains("one"));
        // Each kept line ends in ": " plus its text and a line break, with the newest last.
        assertTrue(text.contains(": two\n") && text.endsWith(": three\n"));
    }

    @Test
    public void shadersNameTheAttributesAndUniformsTheProgramsLookUp() {
        // The attribute and uniform names that the GL programs look up must appear in the shader
        // sources.
        String color = RawResourceReader.readTextFileFromRawResource(app(), com.galvavel.androidUtil.R.raw.color_vertex_shader)
                + RawResourceReader.readTextFileFromRawResource(app(), com.galvavel.androidUtil.R.raw.color_fragment_shader);
        for (String name : new String[] { "u_MVPMatrix", "a_Position", "a_Color", "u_alpha" }) {
            assertTrue(name, color.contains(name));
        }
        String texture = RawResourceReader.readTextFileFromRawResource(app(), com.galvavel.androidUtil.R.raw.simple_tex_vertex_shader)
                + RawResourceReader.readTextFileFromRawResource(app(), com.galvavel.androidUtil.R.raw.simple_tex_fragment_shader);
        for (String name : new String[] { "u_MVPMatrix", "a_Position", "a_TexCoordinate", "u_Texture", "u_alpha" }) {
            assertTrue(name, texture.contains(name));
        }
    }

    @Test
    public void glProgramsCompileFromTheShadersAndTexturesLoad() throws Exception {
        // The program is built from the shaders, used once and then freed.
        GlColorPolygonProgram program = new GlColorPolygonProgram(app());
        program.use();
        program.recycle();
        // An 8x4 bitmap must give a nonzero handle and width 8.
        GlLoadedTexture texture = new GlLoadedTexture(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        assertTrue(texture.getTextureHandle() != 0);
        assertEquals(8, texture.getWidth());
        texture.recycle();
    }

    /** Builds the camera screen's two views in place of a layout, which the subclass's app gives. */
    private static void cameraViews(Activity activity) {
        FrameLayout layout = new FrameLayout(activity);
        SurfaceView surface = new SurfaceView(activity);
        // Ids 1 and 2 match the surface and button ids passed to the camera activities'
        // constructors below.
        surface.setId(1);
        layout.addView(surface);
        ImageButton button = new ImageButton(activity);
        button.setId(2);
        layout.addView(button);
        activity.setContentView(layout);
    }

    public static class TakePicture extends AbstractTakePictureActivity {
        public TakePicture() {
            // 1 and 2 are the ids that cameraViews gives the surface and the shutter button.
            super(0, 1, 2, 0, 0, 0, 0);
        }

        /**
         * Ignores the layout id and builds the two views in code instead.
         */
        @Override
        public void setContentView(int layoutResID) {
            cameraViews(this);
        }
    }

    public static class RecordVideo extends AbstractRecordVideoActivity {
        public RecordVideo() {
            super(0, 1, 2, 0, 0, 0, 0);
        }

        @Override
        public void setContentView(int layoutResID) {
            cameraViews(this);
        }
    }

    @Test
    public void shutterPressedBeforeTheCameraOpensIsIgnoredAndLaterPressesFocus() {
        for (Activity activity : new Activity[] { Robolectric.buildActivity(TakePicture.class).setup().get(),
                Robolectric.buildActivity(RecordVideo.class).setup().get() }) {
            // A shutter press before the surface exists must be ignored without failing.
            activity.findViewById(2).performClick();
            SurfaceHolder holder = ((SurfaceView) activity.findViewById(1)).getHolder();
            ((SurfaceHolder.Callback) activity).surfaceCreated(holder);
            ((SurfaceHolder.Callback) activity).surfaceChanged(holder, 0, 320, 240);
            // After surfaceCreated and surfaceChanged, a press must request autofocus.
            activity.findViewById(2).performClick();
            // The camera field is read by reflection because nothing exposes it.
            Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
            assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        }
    }

    @Test
    public void cameraOrientationRoundsToTheNearestQuarterTurn() {
        // -1 maps to 0.
        assertEquals(0, AbstractTakePictureActivity.roundOrientation(-1));
        // 405 is 45 past a full turn, halfway between 0 and 90, and rounds up to 90.
        assertEquals(90, AbstractTakePictureActivity.roundOrientation(405));
        // 300 is 30 from 270 and 60 from 360, so it rounds to 270.
        assertEquals(270, AbstractTakePictureActivity.roundOrientation(300));
        // 330 is 30 short of a full turn, so it rounds to 0.
        assertEquals(0, AbstractTakePictureActivity.roundOrientation(330));
    }
}
