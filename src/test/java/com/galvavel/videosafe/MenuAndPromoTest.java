/*
 * Checks the options menu shared by the app's screens, and the promotion screen. The menu is
 * opened on PasswordInputActivity and PromoteActivity, and each item is fired through
 * Menu.performIdentifierAction. The test then reads back the dialog shown or the intent started.
 */
package com.galvavel.videosafe;

import static com.galvavel.videosafe.AppTestSupport.app;
import static com.galvavel.videosafe.AppTestSupport.idle;
import static com.galvavel.videosafe.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuAndPromoTest {

    /** The options menu as the window builds it: onCreateOptionsMenu fills a real menu. */
    private static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    /**
     * Fires one menu item and returns the message of the latest alert dialog, which is how the
     * help, licence and attribution items show their text.
     */
    private static String textShownFor(Activity activity, Menu menu, int itemId) {
        menu.performIdentifierAction(itemId, 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void menuItemsEachDoTheirPart() {
        PasswordInputActivity activity = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        Menu menu = optionsMenu(activity);
        // Six items: help, license, attribution, promo, recommend and feedback, each exercised
        // below.
        assertEquals(6, menu.size());

        assertEquals(app().getString(R.string.help_text), textShownFor(activity, menu, R.id.help));
        assertEquals(app().getString(R.string.licence_text), textShownFor(activity, menu, R.id.license));
        assertEquals(app().getString(R.string.attribution_text), textShownFor(activity, menu, R.id.attribution));

        menu.performIdentifierAction(R.id.promo, 0);
        assertEquals(PromoteActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        menu.performIdentifierAction(R.id.recommend, 0);
        // Recommend starts a chooser; the share itself, carrying recommend_text, is wrapped in the
        // chooser's EXTRA_INTENT.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app().getString(R.string.recommend_text), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.feedback, 0);
        // Feedback first asks whether to include system information; accepting builds an email to
        // the support address whose body includes "AppPackage = com.galvavel.videosafe".
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.include_sysinfo), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent email = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("AppPackage = com.galvavel.videosafe"));
    }

    @Test
    public void promoScreenListsOtherProductsWithMarketInstall() {
        PromoteActivity activity = Robolectric.buildActivity(PromoteActivity.class).setup().get();
        LinearLayout section = activity.findViewById(R.id.promo_section);
        // One row per promoted product, four in all, the first being the breakerbird entry.
        assertEquals(4, section.getChildCount());
        TextView title = section.getChildAt(0).findViewById(R.id.product_title);
        assertEquals(app().getString(R.string.breakerbird), title.getText().toString());
        section.getChildAt(0).findViewById(R.id.product_install).performClick();
        Intent market = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.galvavel.breakerbird", market.getDataString());
        // The promo screen offers the same six-item options menu.
        assertEquals(6, optionsMenu(activity).size());
    }
}
