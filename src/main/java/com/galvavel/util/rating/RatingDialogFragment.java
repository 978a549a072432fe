/*
 * Builds a yes/no dialog asking the user to rate the app, with the app's own icon and the
 * rate_in_market layout as its body. Yes opens the app's store page through ActivityUtil using the
 * current package name. No, or cancelling, just dismisses it.
 */
package com.galvavel.util.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.galvavel.androidUtil.R;
import com.galvavel.util.ActivityUtil;
import com.galvavel.util.log.Logger;

public class RatingDialogFragment extends DialogFragment 
{
   private static final Logger logger = Logger.getLogger(RatingDialogFragment.class);
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) 
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      PackageManager packageManager = getActivity().getPackageManager();
      try
      {
         // Any drawable type serves, an adaptive or vector icon included.
         Drawable icon = packageManager.getApplicationIcon(getActivity().getPackageName());
         builder.setIcon(icon);
      }
      catch (PackageManager.NameNotFoundException e)
      {
         // A missing package only loses the icon; the dialog is still built.
         logger.error("Cannot find icon", e);
      }
      
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      // The root is null because the dialog supplies the container the view is placed into.
      View view = inflater.inflate(R.layout.rate_in_market, null);
      builder.setView(view);
      
      builder.setNegativeButton(android.R.string.no, null);
      builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
      {

         @Override
         public void onClick(DialogInterface dialog, int which) 
         {
            ActivityUtil.launchMarketActivity(getActivity(), getActivity().getPackageName());
         }
      });
      
      builder.setCancelable(true);
      return builder.create();
   }
}
