/*
 * Follows VideoSafeStartActivity from launch to the screen it hands over to. On a first run it
 * shows its version, sends the launcher shortcut broadcast and shows the agreement dialog. After
 * agreement it goes to password setup, or to unlock when a password is stored. Its dialogs and
 * next step come after setup returns, so each test waits with waitUntil for a dialog, a fragment
 * or finishing before checking.
 */
package com.galvavel.videosafe;

import static com.galvavel.videosafe.AppTestSupport.app;
import static com.galvavel.videosafe.AppTestSupport.nextStarted;
import static com.galvavel.videosafe.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galvavel.util.AgreementDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Waits until the latest alert dialog is showing, not merely created, because its buttons are
     * pressed right after.
     */
    private static AlertDialog awaitDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartShowsVersionAgreementAndThenPasswordSetup() {
        AppTestSupport.installAppIcon();
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        TextView init = activity.findViewById(R.id.initTextView);
        assertTrue(init.getText().toString().contains("1.0"));
        // The first start sends the INSTALL_SHORTCUT broadcast, found here among all broadcasts
        // sent through the app context.
        boolean shortcut = shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()));
        assertTrue(shortcut);

        AlertDialog agreement = awaitDialog();
        // The title carries the app name and the installed version, 1.0.
        assertEquals("Before you use Video Safe 1.0", shadowOf(agreement).getTitle().toString());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // Accepting stores the agreement under the app name before the next screen starts.
        assertTrue(AgreementDbAdapter.hasAgreement(activity, "Video Safe"));

        waitUntil(activity::isFinishing);
        Intent next = nextStarted(activity);
        assertEquals(PasswordSetupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declinedAgreementFinishesAndStoresNothing() {
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        // Declining finishes the screen and stores no agreement.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertFalse(AgreementDbAdapter.hasAgreement(activity, "Video Safe"));
    }

    @Test
    public void backOnAgreementFinishes() {
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        // Cancelling the dialog, as the back key does, also finishes the screen.
        awaitDialog().cancel();
        AppTestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedAgreementAndPasswordGoStraightToUnlock() throws Exception {
        // With both an agreement and a password stored, no dialog is shown and the screen passes
        // straight to PasswordInputActivity.
        AgreementDbAdapter.createAgreement(app(), 1L, "Video Safe");
        VideoSafeSettingDbAdapter settings = new VideoSafeSettingDbAdapter(app());
        settings.setPassword("secret");
        settings.close();
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        waitUntil(activity::isFinishing);
        assertEquals(PasswordInputActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void unwritableSdcardShowsErrorDialogWhoseBackFinishes() {
        AgreementDbAdapter.createAgreement(app(), 1L, "Video Safe");
        // Points the stored card path at a folder that does not exist, alongside the hardware type
        // SdcardUtil reports for this device.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("INIT_SDCARD", "/nonexistent/sdcard")
                .putString("HARDWARE_TYPE", com.galvavel.util.sdcard.SdcardUtil.getHardwareType()).commit();
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        // The error shows as a NoticeDialogFragment; while it is up, the screen neither finishes
        // nor starts another.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
        assertFalse(activity.isFinishing());
        assertEquals(null, nextStarted(activity));
        // Backing out of the error dialog finishes the screen.
        awaitDialog().cancel();
        AppTestSupport.idle();
        assertTrue(activity.isFinishing());
    }
}
