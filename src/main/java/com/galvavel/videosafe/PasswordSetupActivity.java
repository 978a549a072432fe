/*
 * Lets the user choose a password by typing it twice, either for first-time setup or, when
 * launched with the RESET_PASSWORD extra, as a reset that also offers a cancel button. On confirm
 * the two entries are validated and the password is saved through the settings database adapter
 * before control passes to the promote controller. Validation and save failures are shown as
 * dialogs built in onCreateDialog, whose button and cancel handlers clear both fields through
 * clearPassword.
 */
package com.galvavel.videosafe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvavel.util.StringUtil;
import com.galvavel.util.log.Logger;

public class PasswordSetupActivity extends VideoSafeActivity implements View.OnClickListener {
	private static final int DIALOG_PASSWORD_EMPTY = 0;
	private static final int DIALOG_PASSWORD_MISMATCH = 1;
	
	private static final int DIALOG_COULDNOT_SAVE = 3;

	private static final Logger logger =
		Logger.getLogger(PasswordSetupActivity.class);
	
	private VideoSafeSettingDbAdapter adapter;
	
	private Button confirmButton;
	
	/**
	 * Only set when the reset layout is used; otherwise it stays null and onClick never matches
	 * it.
	 */
	private Button cancelButton;
	
	private TextView password1View;
	
	private TextView password2View;
		
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        boolean resetPassword = false;
        // No extras means a normal first-time setup.
        if (bundle != null) {
        	resetPassword = bundle.getBoolean("RESET_PASSWORD", false);
        }
        
        if (resetPassword) {
        	setContentView(R.layout.password_reset);
        	cancelButton = (Button) findViewById(R.id.cancel);
        	cancelButton.setOnClickListener(this);
        } else {
        	setContentView(R.layout.password_setup);        	
        }
        
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        
        password1View = (TextView) findViewById(R.id.password1);
        password2View = (TextView) findViewById(R.id.password2);
        
        adapter = new VideoSafeSettingDbAdapter(this);
        
        password1View.requestFocus();
    }
    
    public void onClick(View source) {
    	// Checks run in order: an empty first entry wins over a mismatch, so "" and "" shows the
    	// empty dialog, while "abc" and "abd" shows the mismatch dialog.
    	if (source == confirmButton) {
	    	String password1 = password1View.getText().toString();
	    	String password2 = password2View.getText().toString();
			
	    	if (StringUtil.isEmpty(password1)) {
	    		showDialog(DIALOG_PASSWORD_EMPTY);
	    	} else if (!StringUtil.equals(password1, password2)) {
	    		showDialog(DIALOG_PASSWORD_MISMATCH);
	    	} else {
	    		try {
	    			adapter.setPassword(password1);
	    		} catch (Exception e) {
	    			logger.error("Cannot set password", e);
	    			showDialog(DIALOG_COULDNOT_SAVE);
	    			// Returning keeps the user on this screen with the entries intact so the save
	    			// can be retried.
	    			return;
	    		}
	    		
	    		VideoSafePromoteController.startActivity(this);
	    	}
    	} else if (source == cancelButton){
    		// Cancelling a reset leaves the stored password untouched and moves on just as a
    		// successful save does.
    		VideoSafePromoteController.startActivity(this);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	adapter.close();
    }
    
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PASSWORD_EMPTY:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(PasswordSetupActivity.this);
	        builder.setIcon(R.drawable.alert_dialog_icon);
	        builder.setMessage(R.string.password_empty);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	clearPassword();
	            }
	        });
	        // Dismissing with back also clears the fields, so both ways out of the dialog leave
	        // the same empty state.
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					clearPassword();
				}
	        });
	
	        dialog = builder.create();
	        break;
        case DIALOG_PASSWORD_MISMATCH:
	    	builder = new AlertDialog.Builder(PasswordSetupActivity.this);
	        builder.setIcon(R.drawable.alert_dialog_icon);
	        builder.setMessage(R.string.password_mismatch);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	clearPassword();
	            }
	        });
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
				@Override
				public void onCancel(DialogInterface dialog) {
					clearPassword();
				}
	        	
	        });
	        
	        dialog = builder.create();
	        break;
	        
        case DIALOG_COULDNOT_SAVE:
	    	builder = new AlertDialog.Builder(PasswordSetupActivity.this);
	        builder.setIcon(R.drawable.alert_dialog_icon);
	        builder.setMessage(R.string.password_save_failed);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            // No handler action; the entered passwords are kept after a save failure.
	            public void onClick(DialogInterface dialog, int which) {}
	        });
	        dialog = builder.create();
	        break;
	        
        default:
            // Unknown ids fall to the base class; as the last case it needs no break.
            dialog = super.onCreateDialog(id);
	        
        }
        return dialog;
    }
    
    /**
     * Empties both entries and returns focus to the first so the user retypes the pair together.
     */
    private void clearPassword() {
    	password1View.setText("");
    	password2View.setText("");
    	password1View.requestFocus();    	
    }
}
