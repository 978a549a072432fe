/*
 * Covers setting, checking and changing the unlock password through PasswordSetupActivity and
 * PasswordInputActivity. The tests read and write the stored password directly with
 * VideoSafeSettingDbAdapter, so each screen's effect can be checked on its own. A refused entry is
 * shown as an alert dialog whose message says why, and an accepted one starts
 * VideoSafeTabActivity.
 */
package com.galvavel.videosafe;

import static com.galvavel.videosafe.AppTestSupport.app;
import static com.galvavel.videosafe.AppTestSupport.idle;
import static com.galvavel.videosafe.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Fills a field as if typed, without key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the settings store and asks whether the given password matches it. The store is closed
     * in finally, so it is closed even when validation throws.
     */
    private static boolean passwordIs(String password) throws Exception {
        VideoSafeSettingDbAdapter settings = new VideoSafeSettingDbAdapter(app());
        try {
            return settings.validatePassword(password);
        } finally {
            settings.close();
        }
    }

    /**
     * Replaces the stored password, which the screens started afterwards read.
     */
    private static void storePassword(String password) throws Exception {
        VideoSafeSettingDbAdapter settings = new VideoSafeSettingDbAdapter(app());
        settings.setPassword(password);
        settings.close();
    }

    @Test
    public void setupRefusesEmptyAndMismatchThenSavesAndOpensMainScreen() throws Exception {
        PasswordSetupActivity activity = Robolectric.buildActivity(PasswordSetupActivity.class).setup().get();
        // Confirm with both fields empty is refused with password_empty before any comparison is
        // made.
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(app().getString(R.string.password_empty), latestMessage());

        type(activity, R.id.password1, "one");
        type(activity, R.id.password2, "two");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(app().getString(R.string.password_mismatch), latestMessage());
        // Dismissing the mismatch dialog clears the first field, and still no screen has been
        // started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.password1)).getText().toString());
        assertNull(nextStarted(activity));

        type(activity, R.id.password1, "secret");
        type(activity, R.id.password2, "secret");
        activity.findViewById(R.id.confirm).performClick();
        // Both checks are needed: the right password must be accepted and any other rejected.
        assertTrue(passwordIs("secret"));
        assertFalse(passwordIs("other"));
        assertEquals(VideoSafeTabActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // After saving, the setup screen opens the main tabs and finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockRefusesWrongPasswordAndClearsFieldThenAcceptsRightOne() throws Exception {
        storePassword("secret");
        PasswordInputActivity activity = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        type(activity, R.id.password, "wrong");
        activity.findViewById(R.id.confirm).performClick();
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.password_invalid), latestMessage());
        // Accepting the invalid-password dialog empties the field for another try.
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.password)).getText().toString());
        assertNull(nextStarted(activity));

        type(activity, R.id.password, "secret");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(VideoSafeTabActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void changeSavesTheNewPasswordAndCancelKeepsTheOld() throws Exception {
        storePassword("secret");
        PasswordInputActivity input = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        type(input, R.id.password, "secret");
        // Change, with the correct password typed, opens the setup screen with RESET_PASSWORD
        // true; that same intent is reused for both rounds below.
        input.findViewById(R.id.change).performClick();
        Intent reset = nextStarted(input);
        assertEquals(PasswordSetupActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("RESET_PASSWORD", false));

        PasswordSetupActivity cancelled = Robolectric.buildActivity(PasswordSetupActivity.class, reset).setup().get();
        type(cancelled, R.id.password1, "newer");
        type(cancelled, R.id.password2, "newer");
        // Cancel in reset mode keeps the old password and still goes on to the main tabs.
        cancelled.findViewById(R.id.cancel).performClick();
        assertTrue(passwordIs("secret"));
        assertEquals(VideoSafeTabActivity.class.getName(), nextStarted(cancelled).getComponent().getClassName());

        PasswordSetupActivity confirmed = Robolectric.buildActivity(PasswordSetupActivity.class, reset).setup().get();
        type(confirmed, R.id.password1, "newer");
        type(confirmed, R.id.password2, "newer");
        confirmed.findViewById(R.id.confirm).performClick();
        // Confirm in reset mode overwrites the old password, which then no longer validates.
        assertTrue(passwordIs("newer"));
        assertFalse(passwordIs("secret"));
    }
}
