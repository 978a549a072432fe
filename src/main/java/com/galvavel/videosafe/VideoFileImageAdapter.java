/*
 * Lists the files under several folders that pass a filter, via SdcardUtil.listFilesByFreshness,
 * and serves them to an adapter view by position. Each listed file has a side file with "_met"
 * appended to its path for metadata, and a thumbnail that ImageSampleUtil keeps under thumbDir.
 * The list is read at construction and replaced only in reloadContent, which delete also calls, so
 * positions change after any deletion.
 */
package com.galvavel.videosafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvavel.util.ImageSampleUtil;
import com.galvavel.util.log.Logger;
import com.galvavel.util.sdcard.SdcardUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Rows are the hidden video files, newest first, each shown by its cached thumbnail.
 */
public class VideoFileImageAdapter extends BaseAdapter implements CachedListViewAdapter {
	private static final Logger logger = Logger.getLogger(VideoFileImageAdapter.class);

	private Context context;
	private int maxWidthInGallery;
	private int maxHeightInGallery;
	private File[] dirs;
	private String thumbDir;
	private FilenameFilter filter;
	private int imageLayout;
	private int imageId;
	private List<File> files;

	public VideoFileImageAdapter(Context context, AdapterView<?> adapterView, int maxWidthInGallery,
			int maxHeightInGallery, File[] dirs, String thumbDir, FilenameFilter filter, int imageLayout, int imageId) {
		this.context = context;
		this.maxWidthInGallery = maxWidthInGallery;
		this.maxHeightInGallery = maxHeightInGallery;
		this.dirs = dirs;
		this.thumbDir = thumbDir;
		this.filter = filter;
		this.imageLayout = imageLayout;
		this.imageId = imageId;
		// From here on, valid positions run from 0 up to files.size() - 1.
		this.files = SdcardUtil.listFilesByFreshness(dirs, filter);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself; callers who want the file use getImageFileAt.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as it is; only when none is given is a new one inflated,
			// with no parent.
			convertView = LayoutInflater.from(context).inflate(imageLayout, null, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(imageId);
		// The thumbnail is fetched on the calling thread every time a view is bound.
		imageView.setImageBitmap(getThumbNail(position));
		return convertView;
	}

	public File getImageFileAt(int position) {
		return files.get(position);
	}

	@Override
	public Uri getUri(int position) {
		return Uri.fromFile(getImageFileAt(position));
	}

	/**
	 * The video's original file name, from its "_met" file; the hidden file's own name when that
	 * cannot be read.
	 */
	@Override
	public String getFileName(int position) {
		File file = getImageFileAt(position);
		try {
			// The meta file's path is the video's absolute path plus "_met".
			return ImageMetaUtil.getImageMeta(new File(file.getAbsolutePath() + "_met")).getFilename();
		} catch (Exception e) {
			logger.error("Cannot read meta of " + file, e);
			return file.getName();
		}
	}

	@Override
	public Bitmap getThumbNail(int position) {
		return ImageSampleUtil.getVideoThumbNail(getImageFileAt(position), thumbDir, maxWidthInGallery,
				maxHeightInGallery);
	}

	@Override
	public VideoScanUtil.MediaType getMediaType(int position) {
		return VideoScanUtil.MediaType.Video;
	}

	@Override
	public boolean delete(int position) {
		File file = getImageFileAt(position);
		// The result reflects the video file only; removing the meta file and the thumbnail is
		// best effort.
		boolean success = file.delete();
		new File(file.getAbsolutePath() + "_met").delete();
		ImageSampleUtil.deleteThumbNail(thumbDir, file.getAbsolutePath());
		// Rescans and notifies, so any later position may point at a different file.
		reloadContent();
		return success;
	}

	@Override
	public void clearStaleThumbs() {
		ImageSampleUtil.clearStaleThumbs(thumbDir);
	}

	@Override
	public void reloadContent() {
		files = SdcardUtil.listFilesByFreshness(dirs, filter);
		notifyDataSetChanged();
	}
}
