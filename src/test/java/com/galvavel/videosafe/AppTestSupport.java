package com.galvavel.videosafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

/** Shared steps of the app's tests: the host's media provider, videos on the SD card, waiting. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void registerMediaProvider() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Runs the main looper until the condition holds, while background threads do their part. */
    static void waitUntil(BooleanSupplier condition) {
        // Gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Work posted to the main looper runs only when it is idled here. The short sleep lets
            // background threads move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper has queued, such as a dialog button's click. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's package manager holds no icons: give it the app's own, as a launcher has. */
    static void installAppIcon() {
        shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(),
                app().getResources().getDrawable(R.drawable.icon, null));
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Writes a video file with a decodable frame and adds its row to the media provider. */
    static Uri addPublicVideo(String name) throws IOException {
        // The file's bytes are no real video. Only the frame from addFrame makes it decodable.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("video " + name).getBytes("UTF-8"));
        out.close();
        addFrame(file.getAbsolutePath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DESCRIPTION, "");
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
        return app().getContentResolver().insert(VideoSafeConstants.VIDEO_BASE_URI, values);
    }

    /** The device decodes no video here: give the file a frame through Robolectric's retriever. */
    static void addFrame(String path) {
        // The width and height match the 64×64 bitmap below. The frame is registered at time 0 to
        // match the duration of "0".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
    }
}
