/*
 * Stand-in for Android's media provider (the host's part, not the app's): under Robolectric no
 * provider answers MediaStore URIs. It keeps video rows in SQLite, answers query for the video
 * table and for one row by id, insert and delete (which, as Android's does, also deletes the file of
 * each row it deletes), and notifies observers on change. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/video/media", VIDEOS);
        MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-stand-in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these seven columns exist, far fewer than Android's video table, so a query
                // or insert naming any other column fails in SQLite.
                db.execSQL("create table video (_id integer primary key autoincrement, _data text, title text,"
                        + " _display_name text, description text, datetaken integer, mime_type text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == VIDEO_ID) {
            selection = "_id = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        } else if (match != VIDEOS) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query("video", projection, selection, selectionArgs, null,
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != VIDEOS) {
            return null;
        }
        long id = helper.getWritableDatabase().insert("video", null, values);
        notifyChange();
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == VIDEO_ID) {
            selection = "_id = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        } else if (match != VIDEOS) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor rows = db.query("video", new String[] { "_data" }, selection, selectionArgs, null, null, null);
        while (rows.moveToNext()) {
            if (rows.getString(0) != null) {
                new File(rows.getString(0)).delete();
            }
        }
        rows.close();
        int count = db.delete("video", selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row is ever updated and 0 is returned, whereas Android's provider applies the values
        // to the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == VIDEO_ID ? "vnd.android.cursor.item/video" : "vnd.android.cursor.dir/video";
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }
}
