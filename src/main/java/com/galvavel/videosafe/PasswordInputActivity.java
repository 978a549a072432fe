/*
 * Gates entry behind the stored password: either button first checks the typed text through the
 * settings database adapter. A match on confirm moves on to the promote controller, while a match
 * on change opens PasswordSetupActivity in reset mode and closes this screen. Failures show
 * dialogs that onCreateDialog builds from the int ids above, and the static
 * startActivityToCheckPassword chooses between this screen and first-time setup.
 */
package com.galvavel.videosafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvavel.util.log.Logger;

import java.security.NoSuchAlgorithmException;

public class PasswordInputActivity extends VideoSafeActivity implements View.OnClickListener {
	private static final int DIALOG_INVALID_PASSWORD = 0;
	
	private static final int DIALOG_COULDNOT_VALIDATE = 2;
	
	private static final int DIALOG_FEEDBACK_PROMPT = 3;

	private static final Logger logger =
		Logger.getLogger(PasswordInputActivity.class);

	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private VideoSafeSettingDbAdapter adapter;
	
	private Button confirmButton;
	
	private Button changeButton;
	
	private TextView passwordView;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_input);
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        changeButton = (Button) findViewById(R.id.change);
        changeButton.setOnClickListener(this);
        passwordView = (TextView) findViewById(R.id.password);
        adapter = new VideoSafeSettingDbAdapter(this);
        passwordView.requestFocus();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	adapter.close();
    }
    
    public void onClick(View source) {    	
    	String password = passwordView.getText().toString();
    	// Both buttons need a matching password first; a mismatch only shows the invalid-password
    	// dialog.
    	try {
			boolean passwordMatched = adapter.validatePassword(password);
			if (passwordMatched) {
				try {
					// A failure writing the password back is only logged, so the navigation below
					// still proceeds.
					adapter.setPassword(password);
				} catch (Exception e) {
					logger.error("Cannot set password", e);
				}
				if (confirmButton == source) {
					VideoSafePromoteController.startActivity(this);					
				} else if (changeButton == source) {
					Intent intent = new Intent();
					// PasswordSetupActivity reads this flag to switch to its reset layout with a
					// cancel button.
					intent.putExtra("RESET_PASSWORD", true);						
					intent.setClass(this, PasswordSetupActivity.class);
					
					startActivity(intent);
		            // Finishing drops this screen from the back stack, so leaving the reset screen
		            // does not return here.
		            finish();					
				}
			} else {
				showDialog(DIALOG_INVALID_PASSWORD);
				//TODO: Shall we support max attempt?
			}
		} catch (NoSuchAlgorithmException e) {
			logger.error("Cannot validate password", e);
			showDialog(DIALOG_COULDNOT_VALIDATE);
		}
    }
    
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_INVALID_PASSWORD:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(PasswordInputActivity.this);
	        builder.setIcon(R.drawable.alert_dialog_icon);
	        builder.setMessage(R.string.password_invalid);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Clears the field so the next attempt starts empty.
	            	passwordView.setText("");
	            }
	        });
	        dialog = builder.create();
	        break;
        case DIALOG_COULDNOT_VALIDATE:
	    	builder = new AlertDialog.Builder(PasswordInputActivity.this);
	        builder.setIcon(R.drawable.alert_dialog_icon);
	        builder.setMessage(R.string.password_validate_failed);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {}
	        });
	        dialog = builder.create();
	        break;
	        
	    case DIALOG_FEEDBACK_PROMPT:
	    	dialog = VideoSafeMenuHelper.buildFeedbackPromptDialog(this);
	    	break;
	        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	/**
	 * Sends the caller to setup when no password is stored and to this screen otherwise, then
	 * finishes the caller. If anything throws before finish, the caller stays open and the error
	 * is only logged; the temporary adapter is closed either way.
	 */
	public static void startActivityToCheckPassword(Activity activity) {
	    VideoSafeSettingDbAdapter adapter = new VideoSafeSettingDbAdapter(activity);
	    try {
	    	Class<?> activityClass = PasswordSetupActivity.class;
	    	if (adapter.isPasswordSetup()) {
	    		activityClass = PasswordInputActivity.class;
	    	}
	    	
			Intent intent = new Intent();
			intent.setClass(activity, activityClass);
			activity.startActivity(intent);
	        activity.finish();
	    } catch (Exception e) {
	    	logger.error("Cannot start activity to check password", e);
	    } finally {
	    	adapter.close();
	    }		
	}
	
	public boolean onCreateOptionsMenu (Menu menu) {
		// Passes the id that onCreateDialog maps to the feedback prompt.
		return VideoSafeMenuHelper.createMenu(this, menu, DIALOG_FEEDBACK_PROMPT);
	}
	
}
