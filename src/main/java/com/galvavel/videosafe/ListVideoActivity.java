/*
 * Base grid screen for the public and private video lists, whose subclasses supply the adapter and
 * the tap-action dialog. The adapter is built on the first onResume and reloaded on later resumes.
 * Tapping a cell stores its position and shows the action dialog. Play, share and delete then act
 * on that stored position through the adapter. Every activity launch passes through
 * startActivityForResult, which marks a child activity as running in the settings database;
 * onResume and onActivityResult clear that mark.
 */
package com.galvavel.videosafe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvavel.util.PackageUtil;
import com.galvavel.util.log.Logger;

import java.text.MessageFormat;

public abstract class ListVideoActivity extends VideoSafeActivity implements AdapterView.OnItemClickListener
{
	private static final Logger logger = Logger.getLogger(ListVideoActivity.class);
	/**
	 * Request codes sent with launches; onActivityResult does not branch on them and clears the
	 * running flag for either.
	 */
	private static final int REQUEST_UNKNOWN = 0;
	private static final int REQUEST_SEND = 1;
	
	/**
	 * Ids for the managed dialogs; onCreateDialog builds each one once per id, and onPrepareDialog
	 * refreshes it before each showing.
	 */
	private static final int DIALOG_CLICK_ACTION = 2;
	private static final int DIALOG_CONFIRM_DELETE = 4;
	/**
	 * Stays -1 until the first tap, and every action reads this index when it runs.
	 */
	private int positionClicked = -1;

	private GridView gridView;
	private CachedListViewAdapter gridViewAdapter;

	/**
	 * Records in the settings database whether a child activity started from this screen is in
	 * front.
	 */
	private VideoSafeSettingDbAdapter settingAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.image_grid);
        
        settingAdapter = new VideoSafeSettingDbAdapter(this);
        
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        
        VideoSafeAdUtil.addAd(this, R.id.adLayout);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Back in front, so any child activity started from here has finished.
		settingAdapter.setChildActivityRunning(false);
		// The first resume builds the adapter from the subclass, and later resumes only reload it
		// so the grid shows changes made while the screen was away.
		if (gridViewAdapter == null)
		{
			gridViewAdapter = getAdapter(gridView);
			gridView.setAdapter(gridViewAdapter);
		}
		else
		{
			gridViewAdapter.reloadContent();
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (gridViewAdapter != null)
        {
        	// Lets the adapter drop thumbnails that no longer match a listed video.
        	gridViewAdapter.clearStaleThumbs();
        }
        if(settingAdapter != null)
        {
        	settingAdapter.close();
        }
	}
	
	protected abstract CachedListViewAdapter getAdapter(AdapterView<?> adapterView);

	protected abstract Dialog getHandleClickActionDialog();

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Stored before showDialog because the cached dialog's handlers read the position only
		// when an item is chosen.
		positionClicked = position;
		showDialog(DIALOG_CLICK_ACTION);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog result;
		switch (id)
		{
		case DIALOG_CLICK_ACTION:
			result = getHandleClickActionDialog();
			break;
		case DIALOG_CONFIRM_DELETE:
			result = handleConfirmDeleteDialog();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
		case DIALOG_CONFIRM_DELETE:
			// Because the managed dialog is built only once, this step runs before every showing
			// to put the current video's thumbnail in it.
			ImageView imageView = (ImageView)dialog.findViewById(R.id.video_thumb);
			Bitmap bitmap = gridViewAdapter.getThumbNail(positionClicked);
			imageView.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}

	protected int getPositionClicked() 
	{
		return positionClicked;
	}

	protected void viewVideo()
	{
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    Uri uri = gridViewAdapter.getUri(positionClicked);
	    String type = "video/*";
	    intent.setType(type);
	    intent.putExtra(Intent.EXTRA_STREAM, uri);
	    try 
	    {
	    	// An ActivityNotFoundException from this call or from the launch that follows shows a
	    	// toast; any other exception is only logged.
	    	PackageUtil.getActitities(this, intent);
	    	intent.setData(uri);
	    	// Targets ViewVideoActivity directly, with the video's URI as both the data and
	    	// EXTRA_STREAM.
	    	intent.setClassName(this, ViewVideoActivity.class.getName());
	    	startActivity(intent);
	    } 
	    catch (ActivityNotFoundException e) 
	    {
	    	Toast.makeText(this, R.string.no_way_to_view_video, Toast.LENGTH_LONG).show();
	    }
	    catch(Exception e)
	    {
	    	logger.error("Cannot view video", e);
	    }
	}

	/**
	 * Builds the same subject and body as uploadFile, but uses the message/rfc2822 type and no
	 * chooser.
	 */
	protected void emailVideo() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("message/rfc2822");
		int positionClicked = getPositionClicked();
		Uri uri = gridViewAdapter.getUri(positionClicked);
		String filename = gridViewAdapter.getFileName(positionClicked);

		String title = getResources().getString(R.string.share_title);
		// MessageFormat fills the file name into the placeholders of the share_title resource.
		title = MessageFormat.format(title, filename); 
		intent.putExtra(Intent.EXTRA_SUBJECT, title); 

		String body = getResources().getString(R.string.share_body);
		body = MessageFormat.format(body, filename);
		intent.putExtra(Intent.EXTRA_TEXT, body); 

		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(intent);
	}

	private void startActivity( Intent intent, ActivityInfo actInfo ) {
	     ComponentName name =
	         new ComponentName(
	             actInfo.packageName, actInfo.name);

	     intent.setComponent(name);
	     // Goes through the overridden startActivityForResult, so the running flag is set for this
	     // launch too.
	     startActivityForResult(intent, REQUEST_UNKNOWN);
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Sends plain launches through startActivityForResult so the running flag is set for every
		// child activity, including the one in viewVideo.
		startActivityForResult(intent, REQUEST_UNKNOWN);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		// Set before the launch, then cleared again in onActivityResult or onResume.
		settingAdapter.setChildActivityRunning(true);
		super.startActivityForResult(intent, requestCode);
	}
	
	protected void deleteVideo() 
	{
		// Only shows the confirmation; the deletion runs from the dialog's positive button.
		showDialog(DIALOG_CONFIRM_DELETE);
	}
	
	private void deleteSelectedVideo() 
	{
		gridViewAdapter.delete(positionClicked);
	}
	
	private Dialog handleConfirmDeleteDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The inflated layout holds R.id.video_thumb, which onPrepareDialog fills with the
		// selected video's thumbnail.
		View layout = inflater.inflate(R.layout.confirm_delete_video, null, false);
		builder.setView(layout);
		builder
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteSelectedVideo();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* Nothing to do on cancel */
			}
		});
		return builder.create();
	}

	protected void uploadFile() {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("video/*");
			Uri uri = gridViewAdapter.getUri(positionClicked);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			String filename = gridViewAdapter.getFileName(positionClicked);
			String title = getResources().getString(R.string.share_title);
			title = MessageFormat.format(title, filename); 
			share.putExtra(Intent.EXTRA_SUBJECT, title); 
			String body = getResources().getString(R.string.share_body);
			body = MessageFormat.format(body, filename);
			share.putExtra(Intent.EXTRA_TEXT, body); 
			startActivityForResult(Intent.createChooser(share, getText(R.string.sendVideo)), REQUEST_SEND);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, R.string.no_way_to_share_video, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		settingAdapter.setChildActivityRunning(false);
	}
}
