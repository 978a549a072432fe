/*
 * Decodes, downsamples, rotates, crops and caches bitmaps from files, content URIs and videos
 * while limiting memory use. The sample size helpers turn source and target dimensions into a
 * BitmapFactory inSampleSize: getSampleSizeWithMaxBound keeps the result within a bound,
 * getSampleSizeWithMinBound keeps it at or above one. The decode helpers read dimensions in a
 * bounds-only pass, pick a sample size and then decode in RGB_565. The thumbnail getters mirror
 * each source file's absolute parent path under a thumbnail directory, reuse a cached JPEG when it
 * is not older than the source and large enough, and otherwise regenerate and store it;
 * clearStaleThumbs and deleteThumbNail remove cached entries.
 */
package com.galvavel.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.galvavel.util.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ImageSampleUtil {
    private static final Logger logger = Logger.getLogger(ImageSampleUtil.class);
    /**
     * Floor division and the smaller ratio keep both sampled sides at or above the target: 1000 by
     * 600 against 200 by 200 gives 5 and 3, so 3 and a 333 by 200 result; a source smaller than
     * the target gives 0, raised to 1.
     */
    public static int getSampleSizeWithMinBound(int picWidth,
            int picHeight, int width, int height) {
        int widthSampleSize = picWidth / width;
        int heightSampleSize = picHeight / height;
        return Math.max(Math.min(widthSampleSize, heightSampleSize), 1);
    }

    public static Bitmap decodeImageFileWithinGlLimit(String imagePath) {
        // Passes the same limit for both width and height to decodeFileWithMaxBound.
        return decodeFileWithMaxBound(imagePath, 3379, 3379);
    }

    /**
     * Returns the sample size that keeps the image within both bounds, a power of two, since the
     * decoder rounds any other sample size down to one.
     */
    public static int getSampleSizeWithMaxBound(int picWidth,
            int picHeight, int width, int height) {
        // Integer ceiling division: 3400 / 1600 gives 3, rounded up to 4, so the sampled width
        // never exceeds the bound. Very large inputs near Integer.MAX_VALUE can overflow the sum.
        int widthSampleSize = (picWidth + width - 1) / width;
        int heightSampleSize = (picHeight + height - 1) / height;
        // The larger ratio wins so both sides fit; the floor of 1 covers a failed bounds pass,
        // where outWidth is -1 and the ceiling ratio with 1600 comes out as 1598 / 1600 = 0.
        int sampleSize = Math.max(Math.max(widthSampleSize,
                heightSampleSize), 1);
        // A power of two is returned unchanged; any other value is raised to the next one, for
        // example 5 has highest bit 4, shifted to 8.
        return Integer.bitCount(sampleSize) == 1 ? sampleSize : Integer.highestOneBit(sampleSize) << 1;
    }

    /**
     * Reads an image from a URI and keeps it within pixel bounds.
     */
    public static Bitmap decodeUriWithMaxBound(
            ContentResolver contentResolver, Uri imgURI, int width,
            int height) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass reads only the header into outWidth and outHeight; this stream is closed
        // before the real decode, because it has already been consumed.
        InputStream in = contentResolver.openInputStream(imgURI);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        // Calculate inSampleSize
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;
        int sampleSize = getSampleSizeWithMaxBound(picWidth,
                picHeight, width, height);

        // Decode bitmap with inSampleSize set
        options = new BitmapFactory.Options();
        options.inDither = false;
        options.inSampleSize = sampleSize;
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving the memory
        // of the decoded bitmap.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // A second stream is opened so the pixel decode starts again from the beginning of the
        // data.
        Bitmap bitmap;
        in = contentResolver.openInputStream(imgURI);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        return bitmap;
    }

    /**
     * Decode the image using Bitmap Factory without exceeding maxWidth and
     * maxHeight. Decode on a rescaled mode if necessary, increasing the
     * sample size while memory runs out.
     */
    public static Bitmap decodeFileWithMaxBound(String imageFileName,
            int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, options);

        // Calculate inSampleSize
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int sampleSize = getSampleSizeWithMaxBound(imageWidth,
                imageHeight, maxWidth, maxHeight);

        // Each OutOfMemoryError raises the sample size by one and retries, so a bound giving 4 may
        // be retried at 5, 6 and so on until 1000, after which null is returned; a null from the
        // decoder itself is returned at once without retry.
        while (sampleSize < 1000) {
            try {
                // Decode bitmap with inSampleSize set
                return decodeFile(imageFileName, sampleSize);
            } catch (OutOfMemoryError ignored) {
                sampleSize++;
            }
        }

        return null;
    }

    /**
     * Shared by the file decoders; the caller picks the sample size and this call does no bounds
     * pass.
     */
    private static Bitmap decodeFile(String imageFileName, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imageFileName, options);
    }

    /**
     * Decode the URI using Bitmap Factory with the given sample size.
     * 
     * @return the bitmap, or null if the URI cannot be opened
     */
    public static Bitmap decodeUri(ContentResolver contentResolver,
            Uri imgUri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        ParcelFileDescriptor parcelFD;
        try {
            // A missing or unopenable URI ends here with null instead of an exception.
            parcelFD = contentResolver.openFileDescriptor(imgUri, "r");
        } catch (FileNotFoundException e) {
            return null;
        }
        
        FileDescriptor imageSource = parcelFD.getFileDescriptor();
        try {
            // The descriptor is closed in finally whether decoding returns or throws; a failure to
            // close is only logged.
            return BitmapFactory.decodeFileDescriptor(imageSource, null, options);
        } finally {
            try {
                parcelFD.close();
            } catch (IOException e) {
                logger.error("Cannot close " + imgUri, e);
            }
        }
    }

    /**
     * Rotates a picture.
     */
    public static boolean rotateFile(String imageFileName, int degrees)
            throws IOException {

        Bitmap b = null;
        Bitmap dest = null;
        try {
            // Decodes at full size, so large pictures are the most likely to run out of memory
            // here.
            b = BitmapFactory.decodeFile(imageFileName);
            if (b == null) {
                return false;
            }
            Matrix m = new Matrix();

            int bw = b.getWidth();
            int bh = b.getHeight();

            // Rotating about the centre keeps the content centred, and createBitmap sizes the
            // result to the transformed bounds, so a 90 degree turn swaps width and height.
            m.setRotate(degrees, ((float) bw) / 2, ((float) bh) / 2);
            dest = Bitmap.createBitmap(b, 0, 0, bw, bh, m, false);
            // createBitmap can return the source itself when the matrix changes nothing, as at 0
            // degrees; recycling it then would destroy the result.
            if (dest != b) {
                b.recycle();
            }

            // Clearing b keeps the catch block from recycling the already recycled source.
            b = null;
            System.gc();

            // The original file is overwritten in place with JPEG at quality 75, whatever its
            // earlier format.
            FileOutputStream os = new FileOutputStream(imageFileName);
            OutputStream ops = new ThreadSafeOutputStream(os);
            try {
                dest.compress(Bitmap.CompressFormat.JPEG, 75, ops);
                dest.recycle();
                dest = null;
                System.gc();

            } finally {
                // An IOException from opening, writing or closing is not caught here and reaches
                // the caller.
                ops.close();
            }

        } catch (OutOfMemoryError ooe) {
            logger.error("Cannot rotate because we " +
                    "are out of memory", ooe);
            // Whichever bitmaps are still held are freed before failure is reported.
            if (b != null) {
                b.recycle();
            }
            if (dest != null) {
                dest.recycle();
            }
            return false;
        }
        return true;
    }

    /**
     * Rotates a picture.
     */
    public static boolean rotateFileWithMaxBound(String imageFileName,
            int degrees, final int maxWidth, final int maxHeight)
            throws IOException {

        Bitmap b = null;
        Bitmap dest = null;
        try {
            // Unlike rotateFile, the source is downsampled first, so the rewritten file keeps the
            // reduced size; null here covers an unreadable file or a sample size search that
            // reached 1000.
            b = decodeFileWithMaxBound(imageFileName, maxWidth, maxHeight);
            if (b == null) {
                return false;
            }
            Matrix m = new Matrix();

            int bw = b.getWidth();
            int bh = b.getHeight();

            m.setRotate(degrees, ((float) bw) / 2, ((float) bh) / 2);
            dest = Bitmap.createBitmap(b, 0, 0, bw, bh, m, false);
            // Same rule as in rotateFile: the source is recycled only when createBitmap produced a
            // separate bitmap.
            if (dest != b) {
                b.recycle();
            }

            b = null;
            System.gc();

            FileOutputStream os = new FileOutputStream(imageFileName);
            OutputStream ops = new ThreadSafeOutputStream(os);
            try {
                dest.compress(Bitmap.CompressFormat.JPEG, 75, ops);
                dest.recycle();
                dest = null;
                System.gc();

            } finally {
                ops.close();
            }

        } catch (OutOfMemoryError ooe) {
            logger.error("Cannot rotate because we " +
                    "are out of memory", ooe);
            if (b != null) {
                b.recycle();
            }
            if (dest != null) {
                dest.recycle();
            }
            return false;
        }
        return true;
    }

    /**
     * Attempt to ensure that the image does not use up more than the resources
     * allowed for it. The image is resized until the width and height are
     * larger than the minWidth and minHeight. Resize is done on a power of 2.
     */
    public static Bitmap decodeImageFileWithMinBound(String imageFileName,
            int minWidth, int minHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, options);

        // Calculate inSampleSize
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // The smaller floor ratio keeps both sides at or above the minimum, unlike the max bound
        // helper, which rounds up.
        int sampleSize = getSampleSizeWithMinBound(imageWidth,
                imageHeight, minWidth, minHeight);

        // Decode bitmap with inSampleSize set
        return decodeFile(imageFileName, sampleSize);
    }

    /**
     * Retrieve the video thumbnail using ThumbnailUtils.
     * 
     * @return The bitmap of the video thumbnail or null if unable to load
     *         thumbnail
     */
    public static Bitmap decodeVideoFileWithMinBound(String videoFileName) {
        Bitmap bitmap;
        try {
            // MICRO_KIND requests the smallest thumbnail kind; any exception, not only I/O, yields
            // null.
            bitmap = ThumbnailUtils.createVideoThumbnail(
                    videoFileName,
                    MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Exception e) {
            logger.error("Cannot decode", e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Return the width needed to achieve desiredHeight while keeping the
     * aspect ratio.
     */
    public static int getScaledWidthToDesiredHeight(int width, int height,
            int desiredHeight) {
        // The product is taken in long to avoid int overflow: 4000 wide, 3000 high and 300 wanted
        // gives 1200000 / 3000 = 400; a height of 0 throws ArithmeticException.
        long retVal = (long) width * desiredHeight / height;
        return (int) retVal;
    }
    
    /**
     * Load the cached thumbnail of a video, creating it from the video when
     * it is missing, outdated or too small.
     */
    public static Bitmap getVideoThumbNail(File file, String thumbnailDir,
            int minWidth, int minHeight) {
        Bitmap resultBitmap = null;
        // Without a cache directory the thumbnail is generated from the video on every call and
        // not stored.
        if (thumbnailDir == null) {
            resultBitmap = decodeVideoFileWithMinBound(file
                    .getAbsolutePath());
            logger.error("No thumb dir name specified");
        } else {
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                parentFile = new File("/");
            }
            final String parentPath = parentFile.getAbsolutePath();
            // The cache mirrors the source's absolute parent path, so /m/v/a.mp4 with thumbnail
            // directory /t is cached as /t/m/v/a.mp4, keeping the name but holding JPEG data.
            File thumbDir = new File(thumbnailDir + parentPath);
            if (!thumbDir.exists()) {
                boolean success = thumbDir.mkdirs();
                if (!success) {
                    logger.error("Cannot make directory " + thumbnailDir);
                    // When the mirror directory cannot be made, the thumbnail is generated but not
                    // cached.
                    resultBitmap = decodeVideoFileWithMinBound(file
                            .getAbsolutePath());
                    return resultBitmap;
                }
            }

            final File thumbnailFile = new File(thumbDir, file.getName());
            boolean needToRecreate = false;
            if (!thumbnailFile.exists()) {
                needToRecreate = true;
            } else {
                // A cached file older than the source is stale and is removed.
                if (thumbnailFile.lastModified() < file.lastModified()) {
                    thumbnailFile.delete();
                    needToRecreate = true;
                }

            }

            logger.debug("Need to recreate = " + needToRecreate);
            if (!needToRecreate) {
                // Use the existing bitmap
                resultBitmap = decodeImageFileWithMinBound(
                                thumbnailFile.getAbsolutePath(),
                                minWidth, minHeight);
                // A cached file that cannot be decoded is removed and regenerated.
                if (resultBitmap == null) {
                    // there is a problem with
                    // reading
                    needToRecreate = true;
                    thumbnailFile.delete();
                } else {
                    int resultWidth = resultBitmap.getWidth();
                    int resultHeight = resultBitmap.getHeight();

                    logger.debug("Loaded thumb " +
                            "with width " + resultWidth
                            + " height " + resultHeight);

                    // Only a thumbnail smaller than the minimum in both dimensions is rebuilt: for
                    // a 100 by 100 minimum, 120 by 80 is kept while 90 by 80 is rebuilt.
                    if (resultWidth < minWidth
                            && resultHeight < minHeight) {
                        needToRecreate = true;
                        thumbnailFile.delete();
                    }
                }
            }
            // generate the thumbnail
            if (needToRecreate) {
                // Regeneration reads the video again; if saving fails, the new bitmap is still
                // returned, only uncached.
                resultBitmap = decodeVideoFileWithMinBound(file
                        .getAbsolutePath());
                if (resultBitmap != null) {
                    FileOutputStream os;
                    try {
                        os = new FileOutputStream(thumbnailFile);
                        OutputStream ops = new ThreadSafeOutputStream(os);
                        try {
                            // Stored as JPEG at quality 60 under the source's own file name.
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 60, ops);
                        } finally {
                            if (ops != null) {
                                ops.close();
                            }
                        }

                    } catch (IOException e) {
                        logger.error("Cannot save thumb image ", e);
                    }

                }
            }
        }
        return resultBitmap;
    }

    /**
     * Load the cached thumbnail of an image, creating it from the image when
     * it is missing, outdated or too small.
     * 
     * @return the thumbnail, or null if the file cannot be read
     */
    public static synchronized Bitmap getImageThumbNail(File file,
            String thumbnailDir, int minWidth, int minHeight) {
        // The method is synchronized on the class, so only one thread at a time runs it and
        // touches the image thumbnail cache through it.
        Bitmap resultBitmap = null;
        boolean isFileInvalid;
        // A null, missing or unreadable source gives null without touching the cache.
        if (file == null || !file.exists() || !file.canRead()) {
            isFileInvalid = true;
        } else {
            isFileInvalid = false;
        }

        if (isFileInvalid) {
            resultBitmap = null;
        } else if (thumbnailDir == null) {
            resultBitmap = getDirectThumb(file, minWidth,
                    minHeight);
        } else {
            File parentFile = file.getParentFile();
            // A file with no parent has no mirrored path, so the thumbnail is decoded directly and
            // not cached.
            if (parentFile == null) {
                resultBitmap = getDirectThumb(file, minWidth,
                        minHeight);

            } else {
                File thumbDir = new File(thumbnailDir + parentFile.getAbsolutePath());
                if (!thumbDir.exists()) {
                    boolean success = thumbDir.mkdirs();
                    if (!success) {
                        logger.error("Cannot make directory "
                                + thumbnailDir);
                        // The mirror directory could not be made, so the source is decoded without
                        // caching.
                        resultBitmap = decodeImageFileWithMinBound(file
                                        .getAbsolutePath(),
                                        minWidth, minHeight);
                        return resultBitmap;
                    }
                }

                final File thumbnailFile = new File(thumbDir, file.getName());
                boolean needToRecreate = false;
                if (!thumbnailFile.exists()) {
                    needToRecreate = true;
                } else {
                    if (thumbnailFile.lastModified() < file.lastModified()) {
                        thumbnailFile.delete();
                        needToRecreate = true;
                    }

                }

                logger.debug("Need to recreate = " + needToRecreate);
                if (!needToRecreate) {
                    // Use the existing bitmap
                    resultBitmap = decodeImageFileWithMinBound(
                                    thumbnailFile.getAbsolutePath(),
                                    minWidth, minHeight);
                    if (resultBitmap == null) {
                        // there is a problem with
                        // reading
                        needToRecreate = true;
                        thumbnailFile.delete();
                    } else {
                        int resultWidth = resultBitmap.getWidth();
                        int resultHeight = resultBitmap.getHeight();

                        logger.debug("Loaded thumb "
                                + "with width " + resultWidth
                                + " height " + resultHeight);

                        if (resultWidth < minWidth
                                && resultHeight < minHeight) {
                            needToRecreate = true;
                            thumbnailFile.delete();
                        }
                    }
                }
                // generate the thumbnail
                if (needToRecreate) {
                    // Regeneration decodes the source image with the same minimum bound and stores
                    // the result for later calls.
                    resultBitmap = decodeImageFileWithMinBound(
                                    file.getAbsolutePath(),
                                    minWidth, minHeight);
                    if (resultBitmap != null) {
                        FileOutputStream os;
                        try {
                            os = new FileOutputStream(thumbnailFile);
                            OutputStream ops = new ThreadSafeOutputStream(os);
                            try {
                                resultBitmap
                                        .compress(Bitmap.CompressFormat.JPEG,
                                                60, ops);
                            } finally {
                                if (ops != null) {
                                    ops.close();
                                }
                            }

                        } catch (IOException e) {
                            logger.error("Cannot save thumb image ", e);
                        }
                    }
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Decodes without caching and logs at error level on every call.
     */
    public static Bitmap getDirectThumb(File file, int minWidth, int minHeight) {
        Bitmap resultBitmap = decodeImageFileWithMinBound(file
                .getAbsolutePath(), minWidth, minHeight);
        logger.error("No thumb dir name specified");
        return resultBitmap;
    }

    public static Bitmap scaleCropImage(Bitmap original, int finalWidth, int finalHeight) {
        int origWidth = original.getWidth();
        int origHeight = original.getHeight();
        Bitmap cropped;
        // Comparing width to height ratios as floats chooses which axis to crop: a 400 by 200
        // source for 100 by 100 is cut to 200 wide from x 100, then scaled to 100 by 100.
        if (((float) origWidth) / origHeight > ((float) finalWidth) / finalHeight) {
            // if -- original is wider than desired
            // crop the left and right
            int cropToWidth = origHeight * finalWidth / finalHeight;
            cropped = Bitmap.createBitmap(original, (origWidth - cropToWidth) / 2, 0, cropToWidth, origHeight);
        } else if (((float) origWidth) / origHeight < ((float) finalWidth) / finalHeight) {
            // if -- original is too tall
            // crop the top and bottom
            int cropToHeight = origWidth * finalHeight / finalWidth;
            cropped = Bitmap.createBitmap(original, 0, (origHeight - cropToHeight) / 2, origWidth, cropToHeight);
        } else {
            // else -- original is correct size
            cropped = original;
        }

        // The original is never recycled here; the caller keeps ownership of it.
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, finalWidth, finalHeight, true);
                // Free memory, unless scaling returned the cropped bitmap itself
        if (cropped != original && cropped != scaled) {
            cropped.recycle();
        }
        return scaled;
    }
    public static Bitmap getSquareThumbnail(File imageFile,
            String thumbDir, final int THUMBNAIL_SIZE) {
        // Asks for a thumbnail bounded below by THUMBNAIL_SIZE on both sides, which crop then cuts
        // square and scales.
        Bitmap image = getImageThumbNail(imageFile,
                thumbDir, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        Bitmap cropped = crop(image, THUMBNAIL_SIZE);
        // The intermediate thumbnail is freed unless crop returned that same bitmap.
        if (cropped != image) {
            image.recycle();
        }
        return cropped;
    }

    public static Bitmap crop(Bitmap original, final int THUMBNAIL_SIZE) {
        int oldWidth = original.getWidth();
        int oldHeight = original.getHeight();
        Bitmap scaled = null;
        // The square side is the shorter dimension, centred along the longer one: 300 by 200 gives
        // a 200 square starting at x 50.
        if (oldWidth > oldHeight) {
            scaled = Bitmap.createBitmap(original, oldWidth / 2
                    - oldHeight / 2, 0, oldHeight, oldHeight);
        } else {
            scaled = Bitmap.createBitmap(original, 0, oldHeight / 2
                    - oldWidth / 2, oldWidth, oldWidth);
        }
        Bitmap finalBmp = Bitmap.createScaledBitmap(scaled,
                THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
        // The square is the original itself when the original is square, and the result when it
        // already has the thumbnail size: neither is recycled then.
        if (scaled != original && scaled != finalBmp) {
            scaled.recycle();
        }
        return finalBmp;
    }

    /**
     * Starts the walk at the thumbnail root, where an empty relative path stands for the root
     * itself.
     */
    public static void clearStaleThumbs(final String thumbnailDir) {
        clearStaleThumbsRecurse(thumbnailDir, "");
    }

    private static void clearStaleThumbsRecurse(final String thumbnailDirName,
            String origRelativeDir) {
        // The relative part doubles as the source directory path, because thumbnails mirror
        // absolute source paths below the thumbnail root.
        File thumbnailBaseDir = new File(thumbnailDirName + origRelativeDir);
        if (thumbnailBaseDir.exists()) {
            File[] files = thumbnailBaseDir.listFiles();
            for (File file : files) {
                String filename = file.getName();
                // Dot entries are skipped so the walk cannot revisit the same or the parent
                // directory.
                if (filename.equals(".") || filename.equals("..")) {
                    // Ignore dot and dot dot entries
                } else {
                    if (file.isDirectory()) {
                        String childRelativePath = origRelativeDir + "/" + filename;
                        clearStaleThumbsRecurse(thumbnailDirName, childRelativePath);
                    } else {
                        // The source file is rebuilt from the relative directory and the
                        // thumbnail's name, so /t/m/v/a.jpg under root /t maps back to /m/v/a.jpg.
                        File origFile = new File(origRelativeDir, file.getName());
                        // A thumbnail goes when its source is gone or was modified after the
                        // thumbnail was written, the same staleness rule the thumbnail getters
                        // apply.
                        if (!origFile.exists() || origFile.lastModified() > file.lastModified()) {
                            // Remove this thumb file
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    public static boolean deleteThumbNail(final String thumbnailDirName, final String name) {
        // Deletes the entry at thumbnailDirName/name and returns the result of File.delete, which
        // is false for a non-empty directory.
        final File thumbNailDir = new File(thumbnailDirName + "/" + name);
        return thumbNailDir.delete();
    }
    
    public static boolean deleteThumbNail(Map<String, String> parentToThumbnailDir, File file) {
        boolean result = false;
        if (file.exists() && file.canRead()) {
            String deleteDirName = null;
            if (parentToThumbnailDir != null) {
                // The map is keyed by the source's absolute parent directory and gives the
                // directory holding its thumbnails.
                deleteDirName = 
                    parentToThumbnailDir.get(file.getParentFile().getAbsolutePath());
            }
            if (deleteDirName != null) {
                File deleteDir = new File(deleteDirName);
                if (deleteDir.exists()) {
                    String name = file.getName();
                    File imageFile = new File(deleteDir, name);
                    // The result stays false when the source is missing or unreadable, no
                    // directory is mapped, the directory is absent or the delete fails.
                    result = imageFile.delete();
                }
            }
        }
        return result;
    }
}
