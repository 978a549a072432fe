/*
 * Stores pictures on disk. The byte-array savePicture decodes image data scaled down, recompresses
 * it as JPEG quality 80 into temp.jpg in a storage directory, and returns the path. The other
 * savePicture moves such a temp file to its final name. The encodeAsJpeg pair turns RGB or YUV
 * frames into JPEG, reusing the caller's Bitmap when its size matches. The directory helpers
 * create folders on demand and return null when they cannot.
 */
package com.galvavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvavel.util.image.WritableRgbImage;
import com.galvavel.util.image.WritableYuvImage;
import com.galvavel.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PictureDiskUtil {

	private static final Logger logger = Logger.getLogger(PictureDiskUtil.class);

	/**
	 * Returns null when the directory cannot be made, the file cannot be opened, the data does not
	 * decode, compression fails or closing throws. Every call writes the same file name, so each
	 * call replaces the previous temp picture.
	 */
	public static String savePicture(String permDir, byte[] data) {
		File storageDir = createStorageDir(permDir);
		if (storageDir == null)
			return null;
		File f = new File(storageDir, "temp.jpg");
		OutputStream outStream = null;
		try {
			outStream = new ThreadSafeOutputStream(new FileOutputStream(f));
		} catch (FileNotFoundException e) {
			logger.error("exception while opening", e);
			return null;
		}
		Bitmap bitmap = null;
		boolean ret = false;
		try {
			BitmapFactory.Options dims = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			dims.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, dims);
			int imageWidth = dims.outWidth;
			int imageHeight = dims.outHeight;

			int suggestedSize = 1600;

			// 1600 bounds both width and height; ImageSampleUtil turns the real size into the
			// inSampleSize factor used by the full decode below.
			int sampleSize = ImageSampleUtil.getSampleSizeWithMaxBound(imageWidth, imageHeight, suggestedSize, suggestedSize);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// Data that is not an image decodes to null: nothing is saved then.
			ret = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
			if (bitmap != null)
				bitmap.recycle();
			outStream.close();
		} catch (IOException e) {
			logger.error("exception while closing", e);
			return null;
		}
		System.gc();
		return ret ? f.getAbsolutePath() : null;
	}

	/**
	 * Returns the directory, creating missing parents first; returns null only when it is absent
	 * and mkdirs fails. An existing path is returned as it is.
	 */
	public static File createStorageDir(String permDir) {
		File d = new File(permDir);
		if (!d.exists()) {
			boolean isMade = d.mkdirs();
			logger.debug("createStorageDir() mkdirs " + d.getAbsolutePath());
			if (!isMade) {
				logger.error("Cannot create storage dir " + permDir);
				d = null;
			}
		}
		return d;
	}

	/**
	 * Works like createStorageDir but for tempDirName; permDir appears only in the error log.
	 */
	public static File createTempDir(String permDir, String tempDirName) {
		File d = new File(tempDirName);
		if (!d.exists()) {
			boolean isMade = d.mkdirs();
			logger.debug("createTempDir() mkdirs " + d.getAbsolutePath());
			if (!isMade) {
				logger.error("Cannot create tmp dir " + permDir);
				d = null;
			}
		}
		return d;
	}

	public static void emptyTempDir(String permDir, String tempDirName) {
		// The directory is created if needed and then passed to DiskUtil.recursiveDelete.
		File d = createTempDir(permDir, tempDirName);
		DiskUtil.recursiveDelete(d);
	}

	/**
	 * Moves the temp file into permDirName under finalFileName and returns the new absolute path.
	 * Returns null if either name is null, the temp file is absent or the move fails, and throws
	 * when finalFileName contains "/".
	 */
	public static String savePicture(String permDirName, String tempFileName, String finalFileName) {
		if (tempFileName == null || finalFileName == null) {
			logger.error("Cannot save picture tempFileName=" + tempFileName + ", finalFileName" + finalFileName);
			return null;
		}
		// the final file name should not be a dir name
		if (finalFileName.contains("/")) {
			logger.debug("Cannot use final file name " + finalFileName);
			throw new IllegalArgumentException("Cannot save to file " + finalFileName);
		}
		// Because of the check above, finalFile is always a direct child of permDirName; "a/b.jpg"
		// throws instead.
		File finalFile = new File(permDirName, finalFileName);
		File tempFile = new File(tempFileName);
		if (tempFile.exists()) {
			// When the temp file already is the final file there is nothing to move, and the
			// deletes below would destroy the picture.
			if (tempFile.getAbsolutePath().equals(finalFile.getAbsolutePath())) {
				return finalFile.getAbsolutePath();
			}
			if (finalFile.exists()) {
				// An older file under the final name is removed first so the moved file can take
				// its place.
				finalFile.delete();
			}
			boolean copied = false;
			try {
				copied = StringUtil.moveFile(tempFile, finalFile);
				if (!copied) {
					logger.error("Cannot copy file");
					return null;
				}
			} catch (IOException e) {
				logger.error("Cannot copy file", e);
				return null;
			} finally {
				// A failed move keeps the temp file, so the picture is not lost.
				if (copied)
					tempFile.delete();
			}
			return finalFile.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Copies the RGB pixels into an ARGB_8888 bitmap and writes it to stream as JPEG. A passed
	 * bitmap of the right size is reused, while one of another size is recycled and replaced.
	 * Callers must keep the returned bitmap, not the one they passed.
	 */
	public static Bitmap encodeAsJpeg(WritableRgbImage rgbImage, OutputStream stream, int bitmapQuality, Bitmap bitmap) {
		int w = rgbImage.getWidth();
		int h = rgbImage.getHeight();
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} else {
			if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap.recycle();
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
		}
		// Stride w means rows are packed with no gap, so getRgbArray must hold at least w*h
		// values.
		bitmap.setPixels(rgbImage.getRgbArray(), 0, w, 0, 0, w, h);
		bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, stream);
		return bitmap;
	}

	/**
	 * Converts the YUV420SP frame into rgbImage first, so rgbImage must be sized for the frame,
	 * then encodes it through the RGB overload.
	 */
	public static Bitmap encodeAsJpeg(WritableYuvImage yuvImage, OutputStream stream, int bitmapQuality, Bitmap bitmap, WritableRgbImage rgbImage) {
		yuvImage.decodeYUV420SP(rgbImage);
		return encodeAsJpeg(rgbImage, stream, bitmapQuality, bitmap);
	}

}
