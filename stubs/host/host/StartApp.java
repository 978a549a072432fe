/*
 * Starts the app under Robolectric, its host here, the way a launcher does, and prints the screen
 * it reached. The host's part only: the media provider stand-in is registered and the launcher's
 * copy of the app icon is given to the package manager. Run by the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(app.getApplicationInfo().icon, null));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        AlertDialog dialog = null;
        // Unlike a launcher, which starts only the first activity, this follows up to five
        // activity starts, building each one under Robolectric from the intent the previous screen
        // started.
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            long end = System.currentTimeMillis() + 15000;
            // Each screen is polled for up to 15 seconds of wall-clock time; the loop stops at a
            // started intent, at a showing dialog, or, after the first screen, at an activity that
            // is not finishing.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null || (dialog != null && dialog.isShowing()) || !activity.isFinishing() && hop > 0) {
                    break;
                }
                Thread.sleep(50);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            CharSequence message = shadowOf(dialog).getMessage();
            System.out.println(message != null && message.length() > 0 ? message
                    : texts(dialog.findViewById(android.R.id.custom)));
        } else {
            System.out.println(texts(activity.getWindow().getDecorView()));
        }
    }

    private static String texts(View view) {
        StringBuilder result = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result.toString();
    }
}
