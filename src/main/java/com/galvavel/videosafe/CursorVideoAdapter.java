/*
 * Shows video thumbnails from a content-provider cursor in an AdapterView, keeping one bitmap slot
 * per cursor row. getView fills each view at once, loading its bitmap if needed, then pings
 * ImageHandler. Each handler message does at most one load and re-pings itself, so loading is
 * spread over many message-loop turns. A view's tag holds the Integer position whose bitmap it
 * currently shows, and both getView and the handler compare it against the expected position.
 * Bitmaps more than CACHE_SIZE positions outside the visible range are recycled, and any change to
 * the cursor's content rebuilds the cursor and the whole cache.
 */
package com.galvavel.videosafe;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvavel.util.DbUtil;
import com.galvavel.util.ImageSampleUtil;
import com.galvavel.util.log.Logger;

import java.io.File;
import java.util.ArrayList;

public class CursorVideoAdapter extends BaseAdapter implements CachedListViewAdapter {

	/**
	 * Positions kept cached and preloaded on each side of the visible range; bitmaps farther away
	 * are recycled.
	 */
	private static final int CACHE_SIZE = 100;
	private static final Logger logger = Logger.getLogger(CursorVideoAdapter.class);
	
	private Context context;
	private VideoScanUtil.MediaType mediaType;
	/**
	 * One slot per cursor row, sized when the cursor is created; null means not loaded, or no
	 * thumbnail was available.
	 */
	private ArrayList<Bitmap> bitmaps;
	private AdapterView<?> adapterView;
	private ImageHandler handler;
	private CursorFactory cursorFactory;
	private int imageLayout;
	private int imageId;
	private int maxHeightInGallery;
	private int maxWidthInGallery;
	private String thumbDir;
	private Uri fullBaseUri;
	private Cursor cursor;
	
	public CursorVideoAdapter(VideoScanUtil.MediaType mediaType, CursorFactory cursorFactory, Uri fullBaseUri, String thumbDir, Context c, AdapterView<?> adapterView, int maxWidthInGallery, int maxHeightInGallery, int imageLayout, int imageId) {
		this.mediaType = mediaType;
		this.fullBaseUri = fullBaseUri;
		this.thumbDir = thumbDir;
		this.cursorFactory = cursorFactory;
		this.context = c;
		this.adapterView = adapterView;
		this.maxWidthInGallery = maxWidthInGallery;
		this.maxHeightInGallery = maxHeightInGallery;
		// The image id is set first, since initializeFilesAndCache clears the existing children's
		// images by it.
		this.imageLayout = imageLayout;
		this.imageId = imageId;
		initializeFilesAndCache();
		this.handler = new ImageHandler();
	}

	private void initializeFilesAndCache() {
		// The old list is about to be replaced, so its bitmaps are recycled here or they would
		// only be freed by the garbage collector.
		if (bitmaps != null) {
			for (Bitmap bitmap : bitmaps)
				if (bitmap != null)
					bitmap.recycle();
		}
		
		// Visible children lose their tag and image so that neither getView nor the handler shows
		// a just-recycled bitmap or trusts a stale tag.
		int childCount = adapterView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = adapterView.getChildAt(i);
			if (v != null) {
				v.setTag(null);
				ImageView im = (ImageView) v.findViewById(imageId);
				im.setImageBitmap(null);
			}
		}
		
		cursor = cursorFactory.createCursor();
		if (cursor != null) {
			// Each rebuild creates a new cursor and registers a new observer on it; the Handler
			// binds onChange to the calling thread's looper.
			cursor.registerContentObserver(new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					initializeFilesAndCache();
					notifyDataSetChanged();
				}
			});
			// Filling with nulls makes get and set by position valid for every row; a null cursor
			// gives an empty list and a count of 0.
			int count = cursor.getCount();
			bitmaps = new ArrayList<Bitmap>(count);
			for (int i = 0; i < count; i++)
				bitmaps.add(null);
		}
		else
			bitmaps = new ArrayList<Bitmap>(0);
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer correctTag = position;
		ImageView imageView;
		if (convertView != null) {
			// Fast path for a view reused at the same position with a cached bitmap; it is
			// returned as is only if its drawable still holds a bitmap that has not been recycled.
			if (correctTag.equals(convertView.getTag()) && bitmaps.get(position) != null) {
				boolean needToReload = true; 
				
				imageView = (ImageView) convertView.findViewById(imageId);
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
					needToReload = false;
				}
				
				if (needToReload) {
					logger.debug("Need to reload position " + position);
				}
				else {
					logger.debug("No need to reload position " + position);
					return convertView;
				}
			}
		}
		else {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(imageLayout, null, false);
		}
		
		// Loads synchronously on a cache miss; the tag is set only on success, so a view left
		// without a bitmap is treated as stale by the handler.
		Bitmap bitmap = loadBitmapAt(position);
		setBitmap(position, parent, convertView, bitmap);
		if (bitmap != null)
			convertView.setTag(correctTag);
		// Queues a handler pass so the cache around the visible range is brought up to date after
		// this view.
		handler.ping();
		return convertView;
	}

	private void setBitmap(int position, ViewGroup parent, View convertView, Bitmap bitmap) {
		ImageView imageView = (ImageView) convertView.findViewById(imageId);
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Created in the constructor, so its messages run on that thread's looper and never overlap
	 * getView.
	 */
	private class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (cursor == null || cursor.isClosed())
				return;
			int first = adapterView.getFirstVisiblePosition();
			int last = adapterView.getLastVisiblePosition();
			int childCount = adapterView.getChildCount();
			// Child i is expected to show position first + i; with first = 10, child 2 must carry
			// tag 12, or its image and tag are cleared.
			populateCache(first, last, childCount);
			for (int i = 0; i < childCount; i++) {
				View convertView = adapterView.getChildAt(i);
				ImageView imageView = (ImageView) convertView.findViewById(imageId);
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				if (drawable != null && drawable.getBitmap() != null && drawable.getBitmap().isRecycled()) {
					logger.debug("Cleared bitmap due to recycling");
					imageView.setImageBitmap(null);
				}
				Object tag = convertView.getTag();
				int position = first + i;
				Integer correctTag = position;
				if (!correctTag.equals(tag)) {
					logger.debug("Cleared bitmap due to incorrect tag");
					imageView.setImageBitmap(null);
					convertView.setTag(null);
				}
			}
		}

		// Frees bitmaps far outside the visible range, then loads one missing bitmap per message:
		// visible children first, then ahead of and behind the visible range.
		private void populateCache(int first, int last, int childCount) {
			// With CACHE_SIZE 100 and first = 150, positions 0 to 49 are recycled; with last = 20
			// and 300 rows, positions 121 to 299 are.
			for (int i = 0; i < first - CACHE_SIZE; i++) {
				clearBitmap(i);
			}
			for (int i = last + CACHE_SIZE + 1; i < bitmaps.size(); i++) {
				clearBitmap(i);
			}
			for (int i = 0; i < childCount; i++) {
				View convertView = adapterView.getChildAt(i);
				Object tag = convertView.getTag();
				int position = first + i;
				Integer correctTag = position;
				// A mismatched visible child gets loaded and tagged even if its bitmap is null,
				// then the method returns so one message does one load.
				if (!correctTag.equals(tag)) {
					Bitmap bitmap = loadBitmapAt(position);
					setBitmap(position, adapterView, convertView, bitmap);
					convertView.setTag(correctTag);
					adapterView.invalidate();
					ping();
					return;
				}
			}
			// Ahead range: with last = 20 and 300 rows this checks 21 to 120.
			for (int i = last + 1; i <= Math.min(last + CACHE_SIZE, bitmaps.size() - 1); i++) {
				if (bitmaps.get(i) == null) {
					logger.debug("Proactively loading " + i);
					// A video with no thumbnail stays null; pinging again would retry it forever.
					if (loadBitmapAt(i) != null)
						ping();
					return;
				}
			}
			// Behind range: with first = 150 this checks 50 to 149.
			for (int i = Math.max(first - CACHE_SIZE, 0); i < first; i++) {
				if (bitmaps.get(i) == null) {
					logger.debug("Proactively loading " + i);
					// A video with no thumbnail stays null; pinging again would retry it forever.
					if (loadBitmapAt(i) != null)
						ping();
					return;
				}
			}
		}
		
		public void ping() {
			// Removing pending messages first keeps at most one queued pass.
			removeMessages(0);
			sendMessage(obtainMessage(0));
		}
	};
	
	/**
	 * Emptying the slot lets loadBitmapAt load this position again later.
	 */
	private void clearBitmap(int i) {
		Bitmap bitmap = bitmaps.get(i);
		if (bitmap != null) {
			bitmap.recycle();
			bitmaps.set(i, null);
		}
	}

	/**
	 * A null thumbnail is stored as null, so the next call for this position tries again.
	 */
	private Bitmap loadBitmapAt(int position) {
		Bitmap bitmap = bitmaps.get(position);
		if (bitmap == null) {
			bitmap = getThumbNail(position);
			bitmaps.set(position, bitmap);
		}
		return bitmap;
	}

	@Override
	public Bitmap getThumbNail(int position) {
		if (cursor == null || cursor.isClosed())
			return null;
		boolean success = cursor.moveToPosition(position);
		File file = null;
		Bitmap bitmap = null;
		if (success) {
			long id = DbUtil.readLong(cursor, MediaStore.Video.Media._ID);
			String path = DbUtil.readString(cursor, MediaStore.Video.Media.DATA);
			file = new File(path);
			bitmap = ImageSampleUtil.getVideoThumbNail(file, thumbDir, maxWidthInGallery, maxHeightInGallery);
		}
		return bitmap;
	}

	@Override
	public void clearStaleThumbs() {
		if (cursor == null || cursor.isClosed())
			return;
		cursor.close();
		ImageSampleUtil.clearStaleThumbs(thumbDir);
	}

	@Override
	public boolean delete(int position) {
		boolean success = false;
		int oldSize = getCount();
		logger.debug("Old size = " + oldSize);
		if (cursor == null || cursor.isClosed()) {
			logger.error("Cannot delete: cursor is closed");
			return success;
		}
		boolean moveSuccess = cursor.moveToPosition(position);
		if (!moveSuccess) {
			logger.error("Cannot delete: cursor cannot be moved to position " + position);
			return success;
		}
		// The id and path are read before the provider delete, because reloadContent replaces the
		// cursor.
		long id = DbUtil.readLong(cursor, MediaStore.Video.Media._ID);
		Uri uri = ContentUris.withAppendedId(fullBaseUri, id);
		String path = DbUtil.readString(cursor, MediaStore.Video.Media.DATA);
		// The thumbnail is removed before the row, and the reload below runs whether or not the
		// provider deleted anything.
		ImageSampleUtil.deleteThumbNail(thumbDir, path);
		ContentResolver resolver = context.getContentResolver();
		int deleteCount = resolver.delete(uri, null, null);
		// Success means the resolver reported at least one deleted row.
		if (deleteCount > 0)
			success = true;
		logger.info("Delete success = " + success);
		reloadContent();
		int newSize = getCount();
		logger.debug("New size = " + newSize);
		return success;
	}

	@Override
	public VideoScanUtil.MediaType getMediaType(int position) {
		return mediaType;
	}

	@Override
	public Uri getUri(int position) {
		if (cursor == null || cursor.isClosed())
			return null;
		boolean success = cursor.moveToPosition(position);
		Uri uri = null;
		if (success) {
			long id = DbUtil.readLong(cursor, MediaStore.Video.Media._ID);
			uri = ContentUris.withAppendedId(fullBaseUri, id);
		}
		return uri;
	}
	
	public interface CursorFactory {
		/**
		 * Called on each rebuild, so it must give a fresh cursor every time; returning null yields
		 * an empty adapter.
		 */
		public Cursor createCursor();
	}

	/**
	 * Builds an ImageMeta from the row at the position, or returns null for a closed cursor or an
	 * invalid position.
	 */
	public ImageMeta getImageMeta(int position) {
		if (cursor == null || cursor.isClosed())
			return null;
		boolean success = cursor.moveToPosition(position);
		ImageMeta imageMeta = null;
		if (success) {
			imageMeta = new ImageMeta(cursor);
		}
		return imageMeta;
	}

	@Override
	public void reloadContent() {
		initializeFilesAndCache();
		notifyDataSetChanged();
	}

	@Override
	public String getFileName(int position) {
		// Returns the row's DATA path, not a bare file name.
		ImageMeta meta = getImageMeta(position);
		return meta == null ? null : meta.getFilename();
	}
}
