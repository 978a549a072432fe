/*
 * Inflates R.menu.video and attaches one click listener to each of its top-level items, so the
 * menu is handled here without the activity's onOptionsItemSelected. The listener switches on the
 * item id. The feedback item shows the activity's managed dialog with the given id, and
 * buildFeedbackPromptDialog can build that dialog.
 */
package com.galvavel.videosafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.galvavel.util.sdcard.SdcardUtil;

/**
 * The options menu shared by the password and promo screens; it acts on its own items.
 */
public class VideoSafeMenuHelper {

	/**
	 * Returning true lets the menu be shown when this is returned from onCreateOptionsMenu.
	 */
	public static boolean createMenu(final Activity activity, Menu menu, final int feedbackDialogId) {
		activity.getMenuInflater().inflate(R.menu.video, menu);
		MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.help:
					showText(activity, R.string.help, R.string.help_text);
					break;
				case R.id.feedback:
					// showDialog builds the dialog through the activity's onCreateDialog for this
					// id.
					activity.showDialog(feedbackDialogId);
					break;
				case R.id.license:
					showText(activity, R.string.license_menu, R.string.licence_text);
					break;
				case R.id.promo:
					activity.startActivity(new Intent(activity, PromoteActivity.class));
					break;
				case R.id.recommend:
					// Recommending sends plain text with a subject, through a chooser so the user
					// picks the sending app.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.recommend_title));
					intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_text));
					activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.recommend)));
					break;
				case R.id.attribution:
					showText(activity, R.string.attribution, R.string.attribution_text);
					break;
				default:
					// False lets items not handled here fall through to the activity's own
					// handling.
					return false;
				}
				return true;
			}
		};
		// Only top-level items get the listener; this loop does not reach items inside submenus.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(listener);
		}
		return true;
	}

	private static void showText(Activity activity, int title, int text) {
		// A null button listener means OK only dismisses the dialog.
		new AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(title).setMessage(text)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Asks whether to include system information, then starts the feedback e-mail.
	 */
	public static Dialog buildFeedbackPromptDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.provide_feedback);
		builder.setMessage(R.string.include_sysinfo);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both answers start the same e-mail; only the flag for including system
				// information differs.
				SdcardUtil.startFeedbackEmail(activity, true, R.string.feedback_email_title,
						VideoSafeConstants.FEEDBACK_EMAIL);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SdcardUtil.startFeedbackEmail(activity, false, R.string.feedback_email_title,
						VideoSafeConstants.FEEDBACK_EMAIL);
			}
		});
		return builder.create();
	}
}
