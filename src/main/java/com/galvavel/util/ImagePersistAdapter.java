/*
 * Stores captured pictures as files and keeps, in an SQLite database, which contacts each picture
 * file belongs to. savePicture inserts a row into the tempImage table only to obtain a fresh
 * autoincrement id, names the file after that id in the image directory, downsamples the data to
 * fit 1600 by 1600 and writes it as JPEG; it adds no contact link itself. linkContactAndImage,
 * unlinkContactAndImage, fetchImages, fetchContacts and deleteFile then work on the imageMap
 * table, whose rows pair a personId with a file path. The database is opened writable in the
 * constructor and stays open until close is called, so the other methods need an instance that has
 * not been closed.
 */
package com.galvavel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvavel.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Save images to the filesystem and use SQLITE to map contacts to the image
 * filenames.
 */
public class ImagePersistAdapter {
    /**
     * Column of the tempImage table; savePicture only ever writes -1 into it.
     */
    private static final String KEY_POSITION = "position";

    private static final Logger logger = Logger
            .getLogger(ImagePersistAdapter.class);
    
    public static final String KEY_PARENTID = "parentId";
    public static final String KEY_PERSONID = "personId";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_FILENAME = "filename";
    
    /**
     * Table of database version 1, read only by the upgrade from version 1, which moves its rows
     * into imageMap.
     */
    private static final String TABLE_V1_PERM_IMAGE = "image";
    private static final String TABLE_V1_PERM_IMAGE_CREATE =
        "create table if not exists image (_id integer primary key "
        + "autoincrement, parentId integer not null, "
        + "position integer not null)";

    /**
     * Rows of this table serve to hand out unique ids that become image file names.
     */
    private static final String TABLE_IMAGE = "tempImage";
    private static final String TABLE_IMAGE_MAP = "imageMap";

    private static final String TABLE_IMAGE_CREATE =
        "create table if not exists " + TABLE_IMAGE + " ("
        + "_id integer primary key autoincrement, "
        + KEY_POSITION + " integer not null)";
    
    /**
     * Each row links one contact to one file path; the same path may appear for several contacts.
     */
    private static final String TABLE_IMAGE_MAP_CREATE =
        "create table if not exists " + TABLE_IMAGE_MAP + " ("
        + "_id integer primary key autoincrement, "
        + "personId integer not null, "
        + "filename text not null)";

    private static final String databaseName = "IMAGES";
    /**
     * Raising this number makes the helper call onUpgrade with the old version on the next open.
     */
    private static final int databaseVersion = 2;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private String imageDirectory;
    private String imageSuffix;

    public ImagePersistAdapter(Context context, String oldImageDirectory, 
            String imageDirectory, String imageSuffix) {
        this.imageDirectory = imageDirectory;
        this.imageSuffix = imageSuffix;

        dbHelper = new DatabaseHelper(context, databaseName, databaseVersion,
                oldImageDirectory);
        // Opening the database here runs onCreate or onUpgrade when needed, before any other
        // method touches db.
        db = dbHelper.getWritableDatabase();
    }

    public File savePicture(byte[] imageData) {
        // The new row id, such as 17, becomes the file name 17 plus the suffix, so each saved
        // picture gets a distinct name.
        long imageId = createTempImageRecord();
        File imageFile = getImageFile(imageId);
        if (imageFile == null) {
            return null;

        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length,
                    options);

            // Calculate inSampleSize
            int width = options.outWidth;
            int height = options.outHeight;
            // For example a 4000 by 3000 picture gives ceiling ratios 3 and 2, so a sample size of
            // 4 and a decoded size of 1000 by 750.
            int sampleSize = ImageSampleUtil
                    .getSampleSizeWithMaxBound(width, height, 1600, 1600);

            // Decode bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            // A fresh Options object clears inJustDecodeBounds, so this second pass decodes the
            // pixels.
            options.inSampleSize = sampleSize;
            Bitmap rawBitmap = BitmapFactory.decodeByteArray(imageData,
                    0, imageData.length, options);

            OutputStream os;
            try {
                // FileOutputStream truncates any existing file with this name.
                os = new ThreadSafeOutputStream(new FileOutputStream(
                        imageFile));
                try {
                    rawBitmap
                            .compress(Bitmap.CompressFormat.JPEG, 80, os);

                } finally {
                    // Closing in finally releases the file even if compress throws; a failing
                    // close also ends in the catch below and returns null.
                    os.close();
                }
            } catch (IOException e) {
                logger.error("exception while opening", e);
                return null;
            }
            // Recycling frees the pixel memory right away instead of waiting for the collector.
            rawBitmap.recycle();
            rawBitmap = null;
            System.gc();
        }
        return imageFile;
    }

    /**
     * Create the directory where the image is stored.
     */
    public File createStorageDir() {
        File dir = new File(imageDirectory);
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            logger.debug("createStorageDir(): mkdir "
                    + dir.getAbsolutePath());
            if (!result) {
                logger.error("Cannot create directory "
                        + imageDirectory);
                return null;
            }
        }
        return dir;
    }

    /**
     * Returns null when the directory cannot be created, which savePicture passes on as its own
     * null result.
     */
    private File getImageFile(long imageId) {
        File dir = createStorageDir();
        if (dir != null) {
            return new File(dir, String.valueOf(imageId) + "."
                    + imageSuffix);
        }
        return null;
    }

    private long createTempImageRecord() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_POSITION, -1);
        return db.insert(TABLE_IMAGE, null, cv);
    }

    public List<File> fetchImages(long personId) {
        // Grouping by filename returns a path stored more than once for this contact only once;
        // with no rows, isAfterLast is already true after moveToFirst and the list stays empty.
        String where = KEY_PERSONID + "=" + personId;
        Cursor c = db.query(TABLE_IMAGE_MAP,
                new String[] { KEY_FILENAME }, where, null, KEY_FILENAME,
                null, null);
        try {
            c.moveToFirst();
            List<File> files = new LinkedList<File>();
            while (!c.isAfterLast()) {
                String filename = DbUtil.readString(c, KEY_FILENAME);
                // The stored string is used as the path as is; deleteFile later matches rows by
                // the absolute path of the File it is given.
                File file = new File(filename);
                files.add(file);
                c.moveToNext();
            }
            return files;
        } finally {
            c.close();
        }
    }
    
    public void close() {
        dbHelper.close();
    }

    public void deleteFile(File imageFile) {
        String where = "filename=?";
        // The links of every contact to this path go before the file itself; the result of
        // File.delete is not checked.
        db.delete(TABLE_IMAGE_MAP, where, new String[] {
                imageFile.getAbsolutePath()
        });
        imageFile.delete();
    }

    public List<Long> fetchContacts(String filename) {
        LinkedList<Long> list = new LinkedList<Long>();
        // Grouping by personId returns each contact once even when duplicate rows exist.
        Cursor c = db.query(TABLE_IMAGE_MAP,
                new String[] { KEY_PERSONID }, KEY_FILENAME
                        + "=?", new String[] { filename },
                KEY_PERSONID, null, null);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                long personId = DbUtil.readLong(c, KEY_PERSONID);
                list.add(personId);
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        return list;
    }

    public void linkContactAndImage(long personId, String filename) {
        // Deleting first keeps at most one row for the pair when the same link is made twice.
        unlinkContactAndImage(personId, filename);
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSONID, personId);
        cv.put(KEY_FILENAME, filename);
        db.insert(TABLE_IMAGE_MAP, null, cv);
    }

    public void unlinkContactAndImage(long personId, String filename) {
        String where = KEY_PERSONID + "=? and " + KEY_FILENAME
                + "=?";
        db.delete(TABLE_IMAGE_MAP, where, new String[] {
                Long.toString(personId), filename
        });
    }

    /**
     * Holds the version 1 image directory, because migrated file paths are built from it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private String v1directory;

        DatabaseHelper(Context context, String name, int version, String oldImageDirectory) {
            super(context, name, null, version);
            this.v1directory = oldImageDirectory;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_IMAGE_CREATE);
            db.execSQL(TABLE_IMAGE_MAP_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // The current tables are created here as well, since onCreate is not called on an
            // upgrade; "if not exists" makes this harmless when they already exist.
            db.execSQL(TABLE_IMAGE_CREATE);
            db.execSQL(TABLE_IMAGE_MAP_CREATE);
            if (oldVersion <= 1) {
                // Creating the old table when absent lets the query below run and simply find no
                // rows.
                db.execSQL(TABLE_V1_PERM_IMAGE_CREATE);
                Cursor c = db.query(TABLE_V1_PERM_IMAGE, null, null,
                        null, null, null, null);
                try {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        long imageId = DbUtil.readLong(c, KEY_ROWID);
                        long parentId = DbUtil.readLong(c, KEY_PARENTID);
                        
                        ContentValues cv = new ContentValues();
                        // For example a version 1 row with id 5 becomes the path
                        // v1directory/5.jpg, linked to the contact held in its parentId.
                        String oldFilename = v1directory + "/" + imageId + ".jpg";
                        cv.put(KEY_FILENAME, oldFilename);
                        cv.put(KEY_PERSONID, parentId);
                        db.insert(TABLE_IMAGE_MAP, null, cv);
                        c.moveToNext();
                    }
                } finally {
                    c.close();
                }
            }
        }
    }
}
