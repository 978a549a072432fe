/*
 * Adapter for a Gallery or list view that shows one scaled image per file, or a single placeholder
 * view when there are none. The list keeps only files that exist, checked when the adapter is
 * built and on changeImages, which then asks the view to reload. getView tags each view it returns
 * with "NOPICTURE" or with its File, so a recycled view that already holds the right content is
 * returned unchanged.
 */
package com.galvavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ImageDisplayAdapter extends BaseAdapter {
    private Context context;
    private List<File> imageFiles;
    private int defaultResource;
    private final int maxWidthInGallery;
    private final int maxHeightInGallery;
    private ViewGroup parent;

    public ImageDisplayAdapter(Context c, ViewGroup parent, List<File> imageFiles, int defaultResource, int maxWidthInGallery, int maxHeightInGallery) {
        context = c;
        // Files missing at this moment are dropped, so positions refer to the filtered list, not
        // to the one passed in.
        this.imageFiles = getExistingImages(imageFiles);
        this.defaultResource = defaultResource;
        this.maxWidthInGallery = maxWidthInGallery;
        this.maxHeightInGallery = maxHeightInGallery;
        this.parent = parent;
    }

    private List<File> getExistingImages(List<File> imageFiles) {
    	List<File> result = new LinkedList<File>();
    	for (File imageFile : imageFiles) {
    		if (imageFile.exists()) {
    			result.add(imageFile);
    		}
    	}
    	return result;
	}

	public void changeImages(List<File> imageFiles) {
        this.imageFiles = getExistingImages(imageFiles);
        notifyDataSetChanged();
    }

    public int getCount() {
    	// Never returns 0: with no files one position remains, and getView fills it with the
    	// placeholder.
    	return imageFiles.size() != 0 ? imageFiles.size() : 1; 
    }

    public Object getItem(int position) {
        // The item is the position itself, not the File; getImageFileAt returns the file.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View imageView, ViewGroup parent) {
    	// Any position past the end of the list gets the placeholder; with getCount as above, that
    	// is position 0 of an empty list.
    	if (imageFiles.size() <= position) {
    		final String TAG = "NOPICTURE";
    		
    		if (imageView == null || !TAG.equals(imageView.getTag())) {
    			LayoutInflater inflater = LayoutInflater.from(context);
    			// Inflated against the parent given to the constructor without attaching to it,
    			// then sized to the full maximum cell.
    			View dummyView = inflater.inflate(defaultResource, this.parent, false);
    			Gallery.LayoutParams params = new Gallery.LayoutParams(
    					maxWidthInGallery, maxHeightInGallery
    			);
    			dummyView.setLayoutParams(params);
    			dummyView.setTag(TAG);
    			imageView = dummyView;
    			
    		}
    	} else {

    		// The tag is the position's file. A recycled view already tagged with this file is
    		// returned without decoding again, so a file changed by changeImages is decoded anew.
    		final Object TAG = imageFiles.get(position);

    		if (imageView != null) {
    			if (TAG.equals(imageView.getTag())) {
    				// already set
    				return imageView;
    			} else {
    				// not set for this position; a recycled placeholder is no ImageView
    				imageView = imageView instanceof ImageView ? imageView : new ImageView(context);
    			}
    		} else {
    			// no view
    			imageView = new ImageView(context);
    		}

    		File imageFile = imageFiles.get(position);
    		((ImageView)imageView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		int actualWidth = maxWidthInGallery;
    		int actualHeight = maxHeightInGallery;
    		// The maximum cell size is the decode bound; if decoding yields null, the layout
    		// params stay as they were and the view shows nothing.
    		Bitmap bitmap = ImageSampleUtil.decodeImageFileWithMinBound(imageFile.getAbsolutePath(), 
    				actualWidth, actualHeight);

    		if (null != bitmap) {
    			actualWidth = bitmap.getWidth();
    			actualHeight = bitmap.getHeight();
    			// The cell keeps the maximum height and takes the width that
    			// getScaledWidthToDesiredHeight computes from the decoded size.
    			int displayHeight = maxHeightInGallery;
    			int displayWidth = ImageSampleUtil
    					.getScaledWidthToDesiredHeight(actualWidth, actualHeight,
    							displayHeight);
    			// Uses the parent passed to getView; the params match the parent type, and for any
    			// other parent none are set.
    			if (parent instanceof Gallery) {
    				Gallery.LayoutParams params = new Gallery.LayoutParams(displayWidth,
    						displayHeight);
    				imageView.setLayoutParams(params);
    			} else 	if (parent instanceof AbsListView) {
    				AbsListView.LayoutParams params = new AbsListView.LayoutParams(displayWidth,
    						displayHeight);
    				imageView.setLayoutParams(params);
    			}
    		}

    		((ImageView)imageView).setImageBitmap(bitmap);

    		imageView.setTag(TAG);
    	}

        return imageView;
    }

    public int getFilePosition(String absolutePath) {
        int position = 0;
        // Linear search by absolute path that returns -1 when the file is not in the filtered
        // list.
        for (File file : imageFiles) {
            if (absolutePath.equals(file.getAbsolutePath()))
                return position;
            position++;
        }
        return -1;
    }

    public File getImageFileAt(int currentImagePosition) {
        // Returns null for any position outside the list, including the placeholder's position 0
        // when the list is empty.
        if (currentImagePosition < 0 || currentImagePosition >= imageFiles.size()) return null;
        return imageFiles.get(currentImagePosition);
    }

}
