/*
 * Lists the hidden videos kept in the app's private directory and restores them to public storage.
 * Each hidden video sits beside a companion file with the same name plus "_met", which holds a
 * serialized ImageMeta; the adapter's filter skips these companions, so only videos show in the
 * grid. Restoring reads the meta, moves the video back to its recorded path, deletes its
 * thumbnail, inserts it into the media provider again and removes the meta file. When the screen
 * is destroyed, any meta files whose video is gone are deleted.
 */
package com.galvavel.videosafe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.AdapterView;

import com.galvavel.util.ImageSampleUtil;
import com.galvavel.util.StringUtil;
import com.galvavel.util.SuffixAvoidNameFilter;
import com.galvavel.util.SuffixNameFilter;
import com.galvavel.util.log.Logger;
import com.galvavel.util.sdcard.SdcardErrorDialogFragment;
import com.galvavel.util.sdcard.SdcardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ListPrivateVideoActivity extends ListVideoActivity 
{
	private static final Logger logger = Logger.getLogger(ListPrivateVideoActivity.class);
	/**
	 * Set in getAdapter, which the base class calls on the first onResume; showVideo reads it, so
	 * it is only valid after that.
	 */
	private VideoFileImageAdapter adapter;
	
	@Override
	protected CachedListViewAdapter getAdapter(AdapterView<?> gridView)
	{
		// Skips names ending in "_met", so the pair "12345" and "12345_met" shows as a single cell
		// for the video.
		FilenameFilter filter = new SuffixAvoidNameFilter("_met");
		adapter = new VideoFileImageAdapter(this, gridView, 64, 64, //width height in DPs
				VideoSafeConstants.getSelfDirs(this), 
				VideoSafeConstants.getSelfThumbDir(this), 
				filter, R.layout.image_one, R.id.details_thumbnail_image);
		return adapter;
	}

	@Override
	protected Dialog getHandleClickActionDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.private_click_action, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Each index follows the order of entries in R.array.private_click_action: 0
				// restores the video, 1 shares it, 2 plays it and 3 asks to confirm deletion.
				switch(which)
				{
				case 0:
					showVideo();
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
	
	private void showVideo()
	{
		int positionClicked = getPositionClicked();
		File imageFile = adapter.getImageFileAt(positionClicked);
		// The meta path is the video's absolute path plus "_met", which is the name
		// ListPublicVideoActivity.hideVideo gives it.
		File metaFile = new File(imageFile.getAbsolutePath() + "_met");
		boolean moveSuccess = true;
		ObjectInputStream in = null;
		try 
		{
			// Runs before anything is opened or moved, so an unwritable card leaves the video, its
			// thumbnail and its meta file as they were.
			if(!SdcardUtil.isSdcardWritable(this))
			{
				SdcardErrorDialogFragment.showDialog(this, 
						"support@app.example", 
						R.string.fail_restore, "SDCard not writable for unhide");
				return;
			}
			FileInputStream metaIn = new FileInputStream(metaFile);
			try
			{
				in = new ObjectInputStream(metaIn);
			}
			finally
			{
				// If the ObjectInputStream constructor throws, in stays null and the raw stream is
				// closed here; otherwise the finally at the end closes it through in.
				if (in == null)
					metaIn.close();
			}
			ImageMeta imageMeta = (ImageMeta) in.readObject();
			// Move file to its normal directory
			String oldFileName = imageMeta.getFilename();
			// Make directory if needed
			String localMkdirPath = oldFileName.substring(0, oldFileName.lastIndexOf('/'));
			File localMkdirDir = new File(localMkdirPath);
			if (localMkdirDir.exists())
			{
				moveSuccess = true;
			}
			else
			{
				moveSuccess = localMkdirDir.mkdirs();
			}
			
			String cameraMkdirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera";
			// The camera folder is tried only when the original parent can neither be found nor
			// created.
			if (!moveSuccess)
			{
				// Fall back to the camera folder if the original folder cannot be created
				localMkdirDir = new File(cameraMkdirPath);
				if (localMkdirDir.exists())
				{
					moveSuccess = true;
				}
				else
				{
					moveSuccess = localMkdirDir.mkdirs();
				}
			}

			if (moveSuccess)
			{
				String toFileString = oldFileName;
				File toFile = new File(toFileString);
				// If another file now occupies the original path, the video is moved under a name
				// from genUniqueFileName so nothing is overwritten.
				if (toFile.exists())
				{
					toFileString = imageMeta.genUniqueFileName();
					toFile = new File(toFileString);
				}
				if (!StringUtil.moveFile(imageFile, toFile))
				{
					// The catch below shows the restore error and keeps the thumbnail and meta file.
					throw new IOException("Could not move from " + imageFile + " to " + toFile);
				}
			}
			else
			{
				// Neither directory exists or can be made, so the method returns with the video
				// still hidden and its meta file kept.
				SdcardErrorDialogFragment.showDialog(this, 
						"support@app.example", 
						R.string.fail_restore, "Directories tried: " + localMkdirPath + ", " + cameraMkdirPath);
				return;
			}
			
			// Delete thumb
			ImageSampleUtil.deleteThumbNail(VideoSafeConstants.getSelfThumbDir(this), imageFile.getAbsolutePath());
			
			// register with media provider
			ContentResolver contentResolver = this.getContentResolver();
			// Inserts the content values saved at hide time so the media provider lists the video
			// again.
			contentResolver.insert(VideoSafeConstants.VIDEO_BASE_URI, imageMeta.getContentValues());
			
			// Delete meta file
			metaFile.delete();
		}
		catch(Exception e)
		{
			logger.error("Cannot show video", e);
			// Any failure, including an unreadable meta file or a failed move, shows the restore
			// error and returns before the grid reloads.
			SdcardErrorDialogFragment.showDialog(this, "support@app.example", R.string.fail_restore, e);
			return;
		}
		finally
		{
			if (in != null)
			{
				try 
				{
					in.close();
				} 
				catch (Exception e) 
				{
					logger.error("Cannot close", e);
				}
			}
		}
		logger.debug("Showed file");
		// Runs only on the success path, so the restored video disappears from the grid.
		adapter.reloadContent();
	}

	/**
	 * Counts the entries in the private directory that do not end in "_met", which are the hidden
	 * videos; it returns 0 when the directory does not exist.
	 */
	public static int getHiddenVideoCount(Context context)
	{
		int result = 0;
		File selfDir = new File(VideoSafeConstants.getSelfDir(context));
		if (selfDir.exists())
		{
			SuffixAvoidNameFilter filter = new SuffixAvoidNameFilter("_met");
			String[] children = selfDir.list(filter);
			result = children.length;
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Remove meta files whose video file no longer exists
		File selfDir = new File(VideoSafeConstants.getSelfDir(this));
		if (selfDir.exists())
		{
			String[] imageMetaFiles = selfDir.list(new SuffixNameFilter("_met"));
			for (String imageMetaFile : imageMetaFiles)
			{
				// Strips from the last "_met", so "12345_met" gives the video name "12345".
				String imageFileName = imageMetaFile.substring(0, imageMetaFile.lastIndexOf("_met"));
				File imageFile = new File(VideoSafeConstants.getSelfDir(this) + "/" + imageFileName);
				if (!imageFile.exists())
				{
					// corresponding video file doesn't exist - the meta file is orphaned
					File deleteFile = new File(VideoSafeConstants.getSelfDir(this) + "/" + imageMetaFile);
					logger.debug("Deleting " + deleteFile);
					deleteFile.delete();
				}
			}
		}
	}
}
