/*
 * Declares a list adapter that serves media rows by position, with thumbnails, content URIs, file
 * paths, per-row media type, deletion, thumbnail cleanup and full reload.
 */
package com.galvavel.videosafe;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListAdapter;

public interface CachedListViewAdapter extends ListAdapter {
	public void clearStaleThumbs();
	public boolean delete(int position);
	public VideoScanUtil.MediaType getMediaType(int position);
	public Uri getUri(int position);
	public Bitmap getThumbNail(int position);
	public String getFileName(int i);
	public void reloadContent();
}
