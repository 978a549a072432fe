/*
 * Lists the videos in the media store and hides them in the app's private directory. Hiding picks
 * a name based on the current time, writes the serialized ImageMeta to "<name>_met" and then moves
 * the video to "<name>". This is the pairing that ListPrivateVideoActivity relies on to restore
 * the video. After a successful hide, the grid row is removed and the media scanner is asked to
 * rescan the old path. The grid's cursor comes from MyCursorFactory, which holds one open cursor
 * at a time and is closed in onDestroy.
 */
package com.galvavel.videosafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galvavel.util.StringUtil;
import com.galvavel.util.log.Logger;
import com.galvavel.util.sdcard.SdcardErrorDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ListPublicVideoActivity extends ListVideoActivity
{
	private static final Logger logger = Logger.getLogger(ListPublicVideoActivity.class);

	private CursorVideoAdapter adapter;
	/**
	 * Kept in a field so that onDestroy can close the cursor the adapter is using.
	 */
	private MyCursorFactory cursorFactory;
	
	@Override
	protected Dialog getHandleClickActionDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.public_click_action, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Each index follows the order of entries in R.array.public_click_action: 0 hides
				// the video, 1 shares it, 2 plays it and 3 asks to confirm deletion.
				switch(which)
				{
				case 0:
					hideVideo();
					break;
				case 1:
					uploadFile();
					break;
				case 2:
					viewVideo();
					break;
				case 3:
					deleteVideo();
					break;
				default:
					break;
				}
			}
		});
		return builder.create();
	}
	

	private void hideVideo()
	{
		int positionClicked = getPositionClicked();
		ImageMeta meta = adapter.getImageMeta(positionClicked);
		boolean result = hideVideo(this, meta);
		// The row is removed and the rescan is sent only when hiding succeeded; on failure the
		// video stays in the list.
		if (result)
		{
			adapter.delete(positionClicked);
			broadcastDeletion(this, meta);
		}
	}

	public static boolean hideVideo(FragmentActivity activity, ImageMeta meta)
	{
		boolean result;
		File selfDir = new File(VideoSafeConstants.getSelfDir(activity));
		// Creates the private directory on first use; if that fails, an error dialog is shown and
		// nothing is written.
		if (!selfDir.exists()) 
		{
			boolean made = selfDir.mkdirs();
			if (!made) 
			{
				SdcardErrorDialogFragment.showDialog(activity, "support@app.example", 
						R.string.fail_create_self_dir, "Cannot mkdirs " + selfDir.getAbsolutePath() + " in hidePhoto");
				return false;
			}
		}

		String fullName = meta.getFilename();

		// The meta file and the video share this name, for example "12345" and "12345_met".
		String newName = getUniqueName(VideoSafeConstants.getSelfDir(activity));
		String metaFileName = newName + "_met";
		File metaFile = new File(VideoSafeConstants.getSelfDir(activity) + "/" + metaFileName);
		ObjectOutputStream out = null;
		try
		{
			// The meta is written before the move, so a failed move leaves a meta file with no
			// video; ListPrivateVideoActivity.onDestroy deletes such files.
			out = new ObjectOutputStream(new FileOutputStream(metaFile));
			out.writeObject(meta);

			File oldFile = new File(fullName);
			Uri fromUri = Uri.fromFile(oldFile);
			
			String fullNewName = VideoSafeConstants.getSelfDir(activity) + "/" + newName;
			File newFile = new File(fullNewName);
			boolean moved = StringUtil.moveFile(oldFile, newFile);
			if (moved)
			{
				Toast.makeText(activity, R.string.made_private, Toast.LENGTH_LONG).show();
				result = true;
			}
			else
			{
				SdcardErrorDialogFragment.showDialog(activity, "support@app.example",
						R.string.fail_hide_video, "Could not move from " + fullName + " to " + fullNewName);
				result = false;
			}
		}
		catch(IOException e)
		{
			// An IOException while writing the meta or moving the file shows the hide error and
			// returns false, so the caller keeps the row.
			SdcardErrorDialogFragment.showDialog(activity, "support@app.example", R.string.fail_hide_video, e);
			result = false;
		}
		finally
		{
			// Closing the stream flushes the serialized meta to disk.
			if (out != null)
			{
				try 
				{
					out.close();
				} 
				catch (Exception e) 
				{
					logger.error("Cannot close meta file", e);
				}
			}
		}
		return result;
	}
	
	public static void broadcastDeletion(final Activity activity, final ImageMeta meta)
	{
		try
		{
			// Ask the media scanner to rescan the old path so the media store stays up to date.
			Intent deleteImageIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri fileUri = Uri.fromFile(new File(meta.getFilename()));
	        deleteImageIntent.setData(fileUri);
	        activity.sendBroadcast(deleteImageIntent);
		}
		catch(Exception e)
		{
			logger.error("Cannot send boradcast", e);
		}
	}
	
	private static String getUniqueName(String selfDir)
	{
		long currentTimeMilli;
		String name;
		File existingFile;
		// Tries up to 10000 timestamps and sleeps 2 ms after each taken one so that
		// currentTimeMillis moves on; this waits at least 20 seconds before giving up. The
		// IllegalArgumentException thrown at the end is not caught by hideVideo, which catches
		// only IOException.
		for (int i = 0; i < 10000; i++)
		{
			currentTimeMilli = System.currentTimeMillis();
			name = Long.toString(currentTimeMilli);
			existingFile = new File(selfDir + "/" + name);
			if (!existingFile.exists())
			{
				return name;
			}
			
			try 
			{
				Thread.sleep(2);
			} 
			catch (InterruptedException e) 
			{
			}
		}
		
		// Exhausted the for loop
		logger.error("Cannot find unique name");
		throw new IllegalArgumentException("Cannot find unique name");
	}

	@Override
	protected CachedListViewAdapter getAdapter(AdapterView<?> gridView) 
	{
		// Stored so that onDestroy can close the last cursor it created.
		cursorFactory = new MyCursorFactory(this.getContentResolver()); 
		adapter = new CursorVideoAdapter(VideoScanUtil.MediaType.Video, cursorFactory, 
				VideoSafeConstants.VIDEO_BASE_URI, VideoSafeConstants.getImportDir(this), 
				this, gridView, 64, 64, //width height in DPs
				R.layout.image_one, 
				R.id.details_thumbnail_image);
		return adapter;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (cursorFactory != null)
		{
			cursorFactory.close();
		}
	}
	
	private static class MyCursorFactory implements CursorVideoAdapter.CursorFactory
	{
		private ContentResolver resolver;
		private Cursor cursor;
		
		public MyCursorFactory(ContentResolver resolver)
		{
			this.resolver = resolver;
		}

		public Cursor createCursor() 
		{
			// Closes the previous cursor before querying again, so at most one cursor from this
			// factory is open at a time.
			if(cursor != null)
			{
				cursor.close();
			}
			String sortOrder = "datetaken DESC";
			// A null projection returns every column, and the rows are sorted newest first by the
			// "datetaken" column.
			cursor = this.resolver.query(VideoSafeConstants.VIDEO_BASE_URI, null, null, null, sortOrder);
			return cursor;
		}
		
		public void close()
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}
}
