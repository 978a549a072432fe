/*
 * Shows a screen of cross-product promotions filled in by PromoUtil, with an options menu that can
 * open the feedback prompt dialog.
 */
package com.galvavel.videosafe;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

public class PromoteActivity extends VideoSafeActivity {
	
	/**
	 * Id 0 does not clash with the password screens' id 0, since dialog ids are resolved per
	 * activity.
	 */
	private static final int DIALOG_FEEDBACK_PROMPT = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_product_promo);
        
		LinearLayout promoSection = (LinearLayout) findViewById(R.id.promo_section);

		// The boolean result is ignored, so the screen shows whatever the layout holds even if no
		// promotion is added.
		PromoUtil.addPromo(this, promoSection);
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
	        case DIALOG_FEEDBACK_PROMPT:
	        	dialog = VideoSafeMenuHelper.buildFeedbackPromptDialog(this);
	        	break;
	            
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
        }
        return dialog;		
	}
	
	public boolean onCreateOptionsMenu (Menu menu) {
		return VideoSafeMenuHelper.createMenu(this, menu, DIALOG_FEEDBACK_PROMPT);
	}	
}
