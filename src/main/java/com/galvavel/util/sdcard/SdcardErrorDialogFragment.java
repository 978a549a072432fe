/*
 * Shows an SD card error dialog whose text is the given message resource followed by the generic
 * sdcard_error string. Every static showDialog overload ends in the one taking extraMessage and
 * needFinish. Overloads that get a Throwable first turn it into its joined stack trace text.
 * Report starts a feedback email with a title, the extra text and the address. When needFinish is
 * set, Report, Cancel and cancelling the dialog all finish the activity.
 */
package com.galvavel.util.sdcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galvavel.androidUtil.R;
import com.galvavel.util.StringUtil;

public class SdcardErrorDialogFragment extends DialogFragment 
{
   /**
    * The message used until setMessage is called, as with a fragment made through the no-argument
    * constructor.
    */
   public static final int DEFAULT_TITLE = R.string.sdcard_error;

   private int messageResource;
   /**
    * When true, Report, Cancel and cancelling each finish the activity.
    */
   private boolean needFinish;
   private String emailAddress;
   /**
    * Replaced in onCreateDialog by the attached activity, which the click and cancel handlers then
    * use.
    */
   private FragmentActivity activity;
   private String extraMessage;
   
   public SdcardErrorDialogFragment()
   {
      messageResource = DEFAULT_TITLE;
   }
   
   public static void showDialog(FragmentActivity activity, String emailAddress, int message)
   {
      showDialog(activity, emailAddress, message, (String)null);
   }
   
   public static void showDialog(FragmentActivity activity, String emailAddress, int message, Throwable t)
   {
      showDialog(activity, emailAddress, message, (String)null, t);
   }
   
   public static void showDialog(FragmentActivity activity, String emailAddress, int message, String extraMessage, Throwable t)
   {
      // With extraMessage "disk full" the text is "disk full", a newline, then the stack trace.
      // With a null extraMessage only the stack trace remains.
      String fullError = (extraMessage != null ? extraMessage + "\n" : "") + StringUtil.joinStackTrace(t);
      showDialog(activity, emailAddress, message, fullError);
   }
   
   public static void showDialog(FragmentActivity activity, String emailAddress, int message, String extraMessage)
   {
      // needFinish is false, so the activity stays open whatever the user picks.
      showDialog(activity, emailAddress, message, extraMessage, false);
   }
   
   public static void showDialog(FragmentActivity activity, String emailAddress, int message, boolean needFinish)
   {
      showDialog(activity, emailAddress, message, (String)null, needFinish);
   }
   
   public static void showDialog(FragmentActivity activity, String emailAddress, int message, Throwable t, boolean needFinish)
   {
      // Unlike the Throwable overload above, no extra message is prepended, so the stack trace is
      // the whole extra text.
      showDialog(activity, emailAddress, message, StringUtil.joinStackTrace(t), needFinish);
   }
   
   
   /**
    * All other overloads end here. The values are held in plain fields, not arguments, so a
    * fragment recreated by the system keeps its default message; its activity is taken again when
    * the dialog is created.
    */
   public static void showDialog(FragmentActivity activity, String emailAddress, int message, String extraMessage, boolean needFinish)
   {
      SdcardErrorDialogFragment fragment = new SdcardErrorDialogFragment();
      fragment.setActivity(activity);
      fragment.setMessage(message);
      fragment.setNeedFinish(needFinish);
      fragment.setEmailAddress(emailAddress);
      fragment.setExtraMessage(extraMessage);
      // The tag is fixed, so each call adds another fragment under the same tag.
      fragment.show(activity.getSupportFragmentManager(), "NoticeDialogFragment");
   }
   
   private void setExtraMessage(String extraMessage) 
   {
      this.extraMessage = extraMessage;
   }

   private void setEmailAddress(String emailAddress) 
   {
      this.emailAddress = emailAddress;
   }

   private void setActivity(FragmentActivity activity) 
   {
      this.activity = activity;
   }

   private void setNeedFinish(boolean needFinish) 
   {
      this.needFinish = needFinish;
   }
   
   public void setMessage(int messageResource)
   {
      this.messageResource = messageResource;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) 
   {
      // The activity the fragment is attached to now, also after the system recreated it.
      activity = getActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle(R.string.sdcard_error_title);
      // The chosen message comes first, then a blank line, then the generic sdcard_error text.
      String sdcardError = getResources().getString(messageResource) 
            + "\n\n" + getResources().getString(R.string.sdcard_error);
      builder.setMessage(sdcardError);
      builder.setCancelable(true);
      builder.setNegativeButton(R.string.report, new Dialog.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The email title is the dialog title, a colon and the message text. extraMessage is
            // passed on unchanged, null included.
            String title = activity.getResources().getString(R.string.sdcard_error_title) + ": " + 
                  activity.getResources().getString(messageResource);
            SdcardUtil.startFeedbackEmail(activity, true, title, extraMessage, emailAddress);
            if (needFinish)
            {
               activity.finish();
            }
         }
      });

      builder.setPositiveButton(android.R.string.cancel, new Dialog.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (needFinish)
            {
               activity.finish();
            }
         }
      });

      builder.setOnCancelListener(new Dialog.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            if (needFinish)
            {
               activity.finish();
            }
         }
      });
      
      builder.setCancelable(true);
      return builder.create();
   }

   /**
    * The fragment sets itself as the dialog's cancel listener, replacing the builder's, so back and
    * a tap outside arrive here.
    */
   @Override
   public void onCancel(DialogInterface dialog)
   {
      // The base handling runs first. The activity finished here is the one captured in
      // onCreateDialog, which need not be the one passed to showDialog.
      super.onCancel(dialog);
      if (needFinish)
      {
         activity.finish();
      }
   }
}
