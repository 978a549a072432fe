/*
 * Shows bitmaps from a BitmapCursor in a ViewFlipper by alternating between two ImageViews,
 * loading the new image into the hidden one before it slides in. Swipes on the flipper and clicks
 * on the previous and next controls both end in flipToNext or flipToPrevious, which move the
 * cursor first and then animate to its new bitmap. After every load or flip, each control is shown
 * or hidden from the cursor's hasPrevious and hasNext. The constructor already draws the current
 * bitmap, so the cursor must be positioned before it is passed in.
 */
package com.galvavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.galvavel.androidUtil.R;
import com.galvavel.util.log.Logger;

public class FlipperUtil {

	private static final Logger logger = Logger.getLogger(FlipperUtil.class);
	private Animation animationInFromRight, animationOutToLeft, 
			animationInFromLeft, animationOutToRight;
	private ViewFlipper flipper;
	private GestureDetector gestureDetector;
	private ImageView view0, view1;
	private BitmapCursor bitmapCursor;
	private View nextImageView, prevImageView;

	/**
	 * A positioned source of bitmaps: getBitmap returns the bitmap at the current position, and
	 * each scroll method is only called here after its matching has check returned true.
	 */
	public interface BitmapCursor {
		public Bitmap getBitmap();
		public boolean hasNext();
		public boolean hasPrevious();
		public void scrollNext();
		public void scrollPrevious();
		public void onDestroy();
	}
	
	public FlipperUtil(Context context, 
			BitmapCursor provider,
			ViewFlipper flipper, 
			ImageView view0,
			ImageView view1,
			View prevImageView,
			View nextImageView) {
		super();
		this.flipper = flipper;
		this.view0 = view0;
		this.view1 = view1;
		this.prevImageView = prevImageView;
		this.nextImageView = nextImageView;
		animationInFromLeft = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		animationInFromRight = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
		animationOutToLeft = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
		animationOutToRight = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
		CustomGestureListener gestureListener = new CustomGestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		flipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		this.bitmapCursor = provider;

		view0.setDrawingCacheEnabled(false);
		view1.setDrawingCacheEnabled(false);
		nextImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipToNext();
			}
		});
		prevImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipToPrevious();
			}
		});
		loadCurrentImage();
	}
	
	/**
	 * Puts the cursor's current bitmap straight into the child the flipper is showing, without
	 * animation, and then refreshes the controls.
	 */
	public void loadCurrentImage() {
		ImageView currentView = (ImageView) flipper.getCurrentView();
		Bitmap bitmap = bitmapCursor.getBitmap();
		currentView.setImageBitmap(bitmap);
		flipper.invalidate();
		updateNextPrevControls();
	}
	
	public void flipToNext() {
		// The cursor moves before getBitmap is called, so the bitmap shown is the one at the new
		// position; at the last item nothing happens.
		if (bitmapCursor.hasNext()) {
			bitmapCursor.scrollNext();
			flipToImage(bitmapCursor.getBitmap(), true);
		}
	}
	
	public void flipToPrevious() {
		if (bitmapCursor.hasPrevious()) {
			bitmapCursor.scrollPrevious();
			flipToImage(bitmapCursor.getBitmap(), false);
		}
	}
	
	public void onDestroy() {
		// Both views drop their bitmaps before the cursor's onDestroy runs, so neither keeps
		// showing a bitmap once the cursor is torn down.
		view0.setImageBitmap(null);
		view1.setImageBitmap(null);
		bitmapCursor.onDestroy();
	}
	
	public void flipToImage(Bitmap bitmap, boolean toRight) {
		// true means moving forward: the new image enters from the right and the old one leaves to
		// the left, while false is the mirror used by flipToPrevious.
		if (toRight) {
			flipper.setInAnimation(animationInFromRight);
			flipper.setOutAnimation(animationOutToLeft);
		} else {
			flipper.setInAnimation(animationInFromLeft);
			flipper.setOutAnimation(animationOutToRight);
		}
		// The bitmap goes into the child that is not showing, and the flipper then moves to it; if
		// view0 and view1 are the flipper's only two children, showNext and showPrevious each land
		// on the other one, so the two views take turns.
		if (flipper.getCurrentView() == view0) {
			view1.setImageBitmap(bitmap);
			flipper.showNext();
		} else {
			view0.setImageBitmap(bitmap);
			flipper.showPrevious();
		}
		updateNextPrevControls();
	}

	private void updateNextPrevControls() {
		if (bitmapCursor.hasPrevious()) {
			prevImageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the hidden control's space, so the layout does not
			// shift.
			prevImageView.setVisibility(View.INVISIBLE);
		}
		prevImageView.invalidate();
		if (bitmapCursor.hasNext()) {
			nextImageView.setVisibility(View.VISIBLE);
		} else {
			nextImageView.setVisibility(View.INVISIBLE);
		}
		nextImageView.invalidate();
	}	
	
	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

	    private static final float SWIPE_MIN_DISTANCE = 40;
	    private static final float SWIPE_MAX_OFF_PATH = 100;
	    private static final float SWIPE_THRESHOLD_VELOCITY = 20;
	
	    @Override
	    public boolean onFling(final MotionEvent e0, final MotionEvent e1, final float vX, final float vY) {
	        try {
	            // A fling that drifts more than 100 pixels vertically, for example from y 200 to y
	            // 320, is not a horizontal swipe and is reported as not handled.
	            if (Math.abs(e0.getY() - e1.getY()) > SWIPE_MAX_OFF_PATH) {
	                return false;
	            }
	            float dx = e1.getX() - e0.getX();
	            float vx = Math.abs(vX);
	            logger.info("dx = " + dx + " vx = " + vx);
	            // A finger moving left (dx < -40) calls flipToNext, whose image comes in from the
	            // right, and moving right calls flipToPrevious; e.g. dx = -50 with vx = 30 goes to
	            // the next image.
	            if (dx < -SWIPE_MIN_DISTANCE && vx > SWIPE_THRESHOLD_VELOCITY) {
	            	flipToNext();
	            }  else if (dx > SWIPE_MIN_DISTANCE && vx > SWIPE_THRESHOLD_VELOCITY) {
	            	flipToPrevious();
	            }
	        } catch (Exception e) {
	        	logger.error("Cannot detect gesture", e);
	        }
	        return true;
	    }
	}

}
