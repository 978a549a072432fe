package com.galvavel.videosafe;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity.showDialog as Android runs it: the dialog is created (its content installed) before
 * onPrepareDialog looks up its views, and onPrepareDialog runs on every showing. Robolectric's own
 * version prepares before creating, once. Set for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class ShowDialogShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    /**
     * One dialog per id, kept across showings, so onCreateDialog runs only the first time an id is
     * shown.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog", ClassParameter.from(int.class, id));
            // dispatchOnCreate installs the dialog's content, so views looked up in
            // onPrepareDialog exist.
            ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
            dialogs.put(id, dialog);
        }
        // Runs on every showing, including when a kept dialog is shown again.
        ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog));
        dialog.show();
        return true;
    }

    @Implementation
    protected void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // Dismissing an id that was never shown throws rather than doing nothing.
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown");
        }
        dialog.dismiss();
    }
}
