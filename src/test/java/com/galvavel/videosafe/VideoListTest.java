/*
 * Exercises the video screens: the tab host with its private and public tabs, the grids of public
 * and hidden videos with their per-item action list, and the player. Videos enter through
 * addPublicVideo as a file under DCIM/Camera plus a media row. Hiding takes the file out of
 * DCIM/Camera into the app's own folder and deletes the row, and unhiding puts both back. Results
 * are read from the file system, the media row count, the grid adapters and the intents each
 * screen starts.
 */
package com.galvavel.videosafe;

import static com.galvavel.videosafe.AppTestSupport.addPublicVideo;
import static com.galvavel.videosafe.AppTestSupport.app;
import static com.galvavel.videosafe.AppTestSupport.idle;
import static com.galvavel.videosafe.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() {
        AppTestSupport.registerMediaProvider();
    }

    /**
     * A GridView creates its child views only when laid out, so the grid is measured, given a 480
     * by 800 frame and let settle before its adapter or children are read.
     */
    private static GridView grid(ListVideoActivity activity) {
        GridView grid = activity.findViewById(R.id.grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        idle();
        return grid;
    }

    /** Taps the item, then picks the action from the item's action list. */
    private static void choose(ListVideoActivity activity, int position, int action) {
        // A tap opens the item's action list; the indices used in these tests are 0 hide or
        // unhide, 1 share, 2 view and 3 delete.
        GridView grid = grid(activity);
        grid.performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
    }

    private static File hiddenFile() {
        // Each hidden video sits in the app's folder beside a companion file ending in "_met";
        // skipping those leaves the video itself. Only the first match is taken, so exactly one
        // hidden video is expected.
        return new File(VideoSafeConstants.getSelfDir(app())).listFiles((d, n) -> !n.endsWith("_met"))[0];
    }

    private static int rowCount() {
        // Counts every row under VIDEO_BASE_URI, that is, the public videos the media store still
        // lists.
        Cursor cursor = app().getContentResolver().query(VideoSafeConstants.VIDEO_BASE_URI, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void mainScreenHoldsPrivateAndPublicTabs() {
        VideoSafeTabActivity activity = Robolectric.buildActivity(VideoSafeTabActivity.class).setup().get();
        TabHost tabs = activity.getTabHost();
        // Each tab is found by its tag, then its label and the activity its content intent starts
        // are checked.
        TabHost.TabSpec privateTab = shadowOf(tabs).getSpecByTag("private");
        assertEquals(app().getString(R.string.private_videos), shadowOf(privateTab).getIndicatorLabel());
        assertEquals(ListPrivateVideoActivity.class.getName(),
                shadowOf(privateTab).getContentAsIntent().getComponent().getClassName());
        TabHost.TabSpec publicTab = shadowOf(tabs).getSpecByTag("public");
        assertEquals(app().getString(R.string.public_videos), shadowOf(publicTab).getIndicatorLabel());
        assertEquals(ListPublicVideoActivity.class.getName(),
                shadowOf(publicTab).getContentAsIntent().getComponent().getClassName());
    }

    @Test
    public void publicListHidesVideoIntoPrivateListAndUnhidesItBack() throws Exception {
        Uri row = addPublicVideo("clip.3gp");
        // The path addPublicVideo gives the file; hiding must remove it, and unhiding must put the
        // file back at exactly this path.
        String original = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.3gp").getAbsolutePath();
        ListPublicVideoActivity publicList = Robolectric.buildActivity(ListPublicVideoActivity.class).setup().get();
        assertEquals(1, grid(publicList).getAdapter().getCount());
        assertNotNull(((CachedListViewAdapter) grid(publicList).getAdapter()).getThumbNail(0));

        // An adapter made for a grid that already shows items clears their images.
        GridView shown = grid(publicList);
        // At least one child must exist for the cleared image to be checked; the new adapter is
        // built only for that effect and is not kept.
        assertTrue(shown.getChildCount() > 0);
        new CursorVideoAdapter(VideoScanUtil.MediaType.Video, () -> null, VideoSafeConstants.VIDEO_BASE_URI, null,
                publicList, shown, 64, 64, R.layout.image_one, R.id.details_thumbnail_image);
        ImageView image = shown.getChildAt(0).findViewById(R.id.details_thumbnail_image);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // Action 0 on the public list hides the video: the file leaves DCIM/Camera, its media row
        // is deleted and the private count becomes 1.
        choose(publicList, 0, 0);
        assertEquals(app().getString(R.string.made_private), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(original).exists());
        assertEquals(0, rowCount());
        assertEquals(1, ListPrivateVideoActivity.getHiddenVideoCount(app()));
        // Done before the private list opens, whose adapter is then expected to give a thumbnail.
        AppTestSupport.addFrame(hiddenFile().getAbsolutePath());

        ListPrivateVideoActivity privateList = Robolectric.buildActivity(ListPrivateVideoActivity.class).setup().get();
        CachedListViewAdapter adapter = (CachedListViewAdapter) grid(privateList).getAdapter();
        assertEquals(1, adapter.getCount());
        // The private adapter reports the path the video was hidden from, not its name in the
        // app's folder.
        assertEquals(original, adapter.getFileName(0));
        assertNotNull(adapter.getThumbNail(0));

        // Action 0 on the private list unhides: the file and row return, the adapter empties, and
        // the app's folder is left with no files, companion included.
        choose(privateList, 0, 0);
        assertTrue(new File(original).exists());
        assertEquals(1, rowCount());
        assertEquals(0, adapter.getCount());
        assertEquals(0, new File(VideoSafeConstants.getSelfDir(app())).list().length);
    }

    @Test
    public void scanOfAFolderThatCannotBeListedFindsNoVideos() {
        // A folder that cannot be listed yields zero media files rather than an error.
        assertEquals(0, VideoScanUtil.scanDir("/no/such/folder", VideoScanUtil.MediaType.Video).getMediaFileCount());
    }

    @Test
    public void unhideTakesAUniqueNameWhenTheOriginalPathIsTaken() throws Exception {
        addPublicVideo("taken.3gp");
        ListPublicVideoActivity publicList = Robolectric.buildActivity(ListPublicVideoActivity.class).setup().get();
        choose(publicList, 0, 0);
        // A second file of the same name now holds the original path, so unhiding must pick
        // another name; two files and two rows result.
        addPublicVideo("taken.3gp");

        ListPrivateVideoActivity privateList = Robolectric.buildActivity(ListPrivateVideoActivity.class).setup().get();
        choose(privateList, 0, 0);
        String[] camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        assertEquals(2, camera.length);
        assertEquals(2, rowCount());
    }

    @Test
    public void privateListSharesViewsAndDeletesAfterConfirm() throws Exception {
        addPublicVideo("private.3gp");
        choose(Robolectric.buildActivity(ListPublicVideoActivity.class).setup().get(), 0, 0);
        ListPrivateVideoActivity activity = Robolectric.buildActivity(ListPrivateVideoActivity.class).setup().get();
        File hidden = hiddenFile();

        // Share hands out a file URI to the hidden file itself, inside a chooser.
        choose(activity, 0, 1);
        Intent chooser = nextStarted(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(hidden), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // View starts ViewVideoActivity on the same file URI.
        choose(activity, 0, 2);
        Intent view = nextStarted(activity);
        assertEquals(ViewVideoActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Uri.fromFile(hidden), view.getData());

        choose(activity, 0, 3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete happens only after the confirm dialog's positive button, and removes both the
        // video and its "_met" companion.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(hidden.exists());
        assertFalse(new File(hidden.getAbsolutePath() + "_met").exists());
        assertEquals(0, grid(activity).getAdapter().getCount());
    }

    @Test
    public void publicListSharesViewsAndDeletesTheRowAndFile() throws Exception {
        Uri row = addPublicVideo("public.3gp");
        ListPublicVideoActivity activity = Robolectric.buildActivity(ListPublicVideoActivity.class).setup().get();

        choose(activity, 0, 1);
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // On the public list, share and view use the media row's content URI rather than a file
        // URI.
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(activity, 0, 2);
        assertEquals(row, nextStarted(activity).getData());

        choose(activity, 0, 3);
        // The negative button leaves the row in place; only a second delete, confirmed with the
        // positive button, removes the row, the grid item and the file in DCIM/Camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rowCount());
        choose(activity, 0, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rowCount());
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/public.3gp").exists());
    }

    @Test
    public void listsShowAdBannerAndReportScreenViews() {
        // Cleared so the first hit recorded is the screen view from the list started next; "cd"
        // holds the screen name and "tid" the tracking id.
        Tracker.SENT_HITS.clear();
        ListPrivateVideoActivity activity = Robolectric.buildActivity(ListPrivateVideoActivity.class).setup().get();
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        // Without a licence, the ad layout holds a single AdView.
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(ListPrivateVideoActivity.class.getName(), Tracker.SENT_HITS.get(0).get("cd"));
        assertEquals(VideoSafeConstants.ANALYTICS_ID, Tracker.SENT_HITS.get(0).get("tid"));

        // Once a day licence is granted through the licence client, a list started afterwards adds
        // no banner.
        new VideoSafeLicenseClient(activity, VideoSafeConstants.LICENSE_PROVIDER_URI).grantDayAppLicense(true);
        ListPublicVideoActivity licensed = Robolectric.buildActivity(ListPublicVideoActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) licensed.findViewById(R.id.adLayout)).getChildCount());
    }

    @Test
    public void viewVideoPlaysItsUri() {
        // ViewVideoActivity takes its URI from the intent's data and starts playback at once.
        Uri uri = Uri.parse("file:///sdcard/clip.3gp");
        ViewVideoActivity activity = Robolectric
                .buildActivity(ViewVideoActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        android.widget.VideoView video = activity.findViewById(R.id.videoView);
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }
}
