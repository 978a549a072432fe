/*
 * Receives videos shared to the app with ACTION_SEND and a video MIME type, and hides them. When
 * the KEY_HIDE_DIRECT extra is true, the video is hidden at once and the activity finishes;
 * otherwise a preview is shown with a button that hides it. Before showing the preview, the shared
 * URI is looked up in the provider for its DATA path, and paths containing the app's package name
 * are refused as already hidden. Hiding reads the row into an ImageMeta and hands it to
 * ListPublicVideoActivity.hideVideo.
 */
package com.galvavel.videosafe;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvavel.util.DbUtil;
import com.galvavel.util.ImageSampleUtil;

import java.util.ArrayList;

public class HideVideoActivity extends VideoSafeActivity {

	/**
	 * Boolean intent extra; when true the share skips the preview and the hide button.
	 */
	private static final String KEY_HIDE_DIRECT = "KEY_HIDE_DIRECT";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Other actions or MIME types do nothing in onCreate.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
        	if (type.startsWith("video/"))
        		handleSendVideo(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("video/"))
            	handleSendMultipleVideos(intent);
        }
    }

	private void handleSendVideo(final Intent intent) {
		
		Bundle bundle = intent.getExtras();
		boolean direct = bundle.getBoolean(KEY_HIDE_DIRECT, false);
		if (direct) {
			hideVideo(intent);
			finish();
		}
		else {
			setContentView(R.layout.hide_single_image_view);
			// Resolving the path lets the code fail early before any decoding.
			String fileName = getPath(intent);
			if (fileName == null) {
				Toast.makeText(this, R.string.fail_hide_video, Toast.LENGTH_LONG).show();
				finish();
			}
			else if (fileName.contains(this.getPackageName())) {
				Toast.makeText(this, R.string.fail_already_hidden_video, Toast.LENGTH_LONG).show();
				finish();
			}
			else {
				Bitmap bitmap = getBitmap(intent);
				if (bitmap == null) {
					Toast.makeText(this, R.string.fail_open_video, Toast.LENGTH_LONG).show();
					finish();
				}
				else {
					ImageView imageView = (ImageView) findViewById(R.id.image_view);
					imageView.setImageBitmap(bitmap);
					// The button re-queries the provider from the original intent, so the hide
					// uses the row as it is at click time.
					Button hideButton = (Button) findViewById(R.id.hideButton);
					hideButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HideVideoActivity.this.hideVideo(intent);
							finish();
						}
					});
				}
			}
		}
	}

	/**
	 * Returns the DATA column of the first row behind the stream URI, or null when the URI, the
	 * cursor, a first row or the column is missing; the cursor is closed on every path after the
	 * query.
	 */
	public String getPath(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		String fileName = null;
		if (imageUri == null)
			return fileName;
        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
        if (cursor == null)
        	return fileName;
        try {
            if(!cursor.moveToFirst())
            	return fileName;
            if (cursor.isAfterLast())
            	return fileName;
            int index = cursor.getColumnIndex(Images.Media.DATA);
            if (index < 0)
            	return fileName;
            fileName = DbUtil.readString(cursor, Images.Media.DATA);
        	return fileName;
        } finally {
            cursor.close();
        }
	}
	
	/**
	 * Same lookup as getPath, but decodes the found file into a preview bitmap instead of
	 * returning its path.
	 */
	public Bitmap getBitmap(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap bitmap = null;
		if (imageUri == null)
			return bitmap;
        Cursor cursor = getContentResolver().query(
                imageUri, null, null, null, null);
        try {
			if(!cursor.moveToFirst())
				return bitmap;
			if (cursor.isAfterLast())
				return bitmap;
			int index = cursor.getColumnIndex(Images.Media.DATA);
			if (index < 0)
				return bitmap;
			String fileName = DbUtil.readString(cursor, Images.Media.DATA);
			if (fileName == null)
				return bitmap;
			bitmap = decodeFile(fileName);
        } finally {
            cursor.close();
        }
        return bitmap;
	}

	/**
	 * Delegates to ImageSampleUtil, which decodes the video file with a minimum bound.
	 */
	public Bitmap decodeFile(String fileName)
	{
		return ImageSampleUtil.decodeVideoFileWithMinBound(fileName);
	}
	
	/**
	 * Hides the first row of the shared URI; finishes early if the stream extra is missing or the
	 * provider gives no cursor.
	 */
	public void hideVideo(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri == null) {
			finish();
			return;
		}
        Cursor cursor = getContentResolver().query(
                imageUri, null, null, null, null);
		if (cursor == null) {
			finish();
			return;
		}
        try {
			if(!cursor.moveToFirst())
				finish();
			if (cursor.isAfterLast())
				finish();
			else {
				// The metadata is taken from the provider row, not from the file itself.
				ImageMeta imageMeta = new ImageMeta(cursor);
				ListPublicVideoActivity.hideVideo(HideVideoActivity.this, imageMeta);
			}
        } finally {
            cursor.close();
        }
	}

	void handleSendMultipleVideos(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris == null)
        	finish();
    }

}
