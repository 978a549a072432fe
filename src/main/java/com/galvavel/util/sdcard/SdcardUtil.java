/*
 * Finds and describes where removable and external storage lives on a device, and builds feedback
 * and media scan helpers on top of that. Candidate storage roots come from a fixed path list, a
 * saved preference, and the parent folders of media rows with "/dcim/camera" trimmed off. The
 * chosen root is cached in default shared preferences together with a hardware fingerprint, so a
 * saved path is ignored once the fingerprint changes. Debug text built from these lookups feeds
 * the feedback email, and a scanner client chains connect, scan and disconnect through media
 * scanner callbacks.
 */
package com.galvavel.util.sdcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.galvavel.util.AppVersion;
import com.galvavel.util.DbUtil;
import com.galvavel.util.PackageUtil;
import com.galvavel.util.StringUtil;
import com.galvavel.util.VersionChecker;
import com.galvavel.util.log.Logger;
import com.galvavel.util.trace.CrashHandler;
import com.galvavel.util.trace.DefaultExceptionHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SdcardUtil {
    private static final Logger logger = Logger.getLogger(SdcardUtil.class);

    /**
     * Reads the public String fields of Build by reflection and keeps MODEL, BRAND and
     * MANUFACTURER, joined as "manufacturer#brand#model". A field that cannot be read is skipped,
     * and a missing one prints as "null" in the joined string, e.g. "null#brandX#modelY". The
     * result is the device fingerprint stored next to the saved storage path.
     */
    public static String getHardwareType() {
        Field[] fields = Build.class.getFields();
        String model = null;
        String brand = null;
        String manufacturer = null;
        for (Field field : fields) {
            boolean isString = field.getType().equals(String.class);
            try {
                if (isString) {
                    String value = (String) field.get(null);
                    String name = field.getName();
                    if ("MODEL".equals(name)) {
                        model = value;
                    } else if ("BRAND".equals(name)) {
                        brand = value;
                    } else if ("MANUFACTURER".equals(name)) {
                        manufacturer = value;
                    }
                }
            } catch (Exception e) {
            }
        }
        return manufacturer + "#" + brand + "#" + model;
    }

    /**
     * Merges the fixed candidate list, the saved location if it is still valid for this hardware,
     * roots guessed from media folders, and the primary external storage directory. Because the
     * result is a TreeSet, it is sorted and holds each path once.
     */
    public static TreeSet<String> getPossibleSdcardDirectories(Context context) {
        TreeSet<String> answers = getPossibleExternalSdcardDirectories();
        String locPref = getLocPreference(context);
        if (!StringUtil.isEmpty(locPref)) {
            answers.add(locPref);
        }
        Set<String> directories = getMediaDirectories(context);
        String suffix = "/dcim/camera";

        for (String dir : directories) {
            // The match ignores case, but the cut keeps the original casing:
            // "/storage/ABCD-1234/DCIM/Camera" ends in "/dcim/camera" once lowered, so
            // "/storage/ABCD-1234" is added.
            if (dir.toLowerCase(Locale.US).endsWith(suffix)) {
                String guessDir = dir.substring(0, dir.length() - suffix.length());
                answers.add(guessDir);
            }
        }

        answers.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return answers;
    }

    /**
     * Returns a fresh set on each call, so callers may add to it; "/mnt/extSdCard" is added twice,
     * but the set holds it once.
     */
    public static TreeSet<String> getPossibleExternalSdcardDirectories() {
        TreeSet<String> answers = new TreeSet<String>();

        answers.add("/mnt/ext_card");
        answers.add("/mnt/external1");
        answers.add("/mnt/external_sd");
        answers.add("/mnt/_ExternalSD");
        answers.add("/mnt/extSdCard");
        answers.add("/mnt/ext_sdcard");

        answers.add("/mnt/extSdCard");
        answers.add("/mnt/sdcard-ext");

        answers.add("/mnt/sdcard/external_sd");
        answers.add("/mnt/sdcard/_ExternalSD");
        answers.add("/mnt/sdcard/mnt/extSdCard");

        answers.add("/sdcard/external_sd");

        answers.add("/storage/external_SD");
        answers.add("/storage/extSdCard");
        answers.add("/storage/ext_sd");
        answers.add("/storage/removable/sdcard0");
        answers.add("/storage/removable/sdcard1");
        answers.add("/storage/removable/sdcard2");
        answers.add("/storage/sdcard0/external_sd");
        answers.add("/storage/sdcard0/ext_sd");
        answers.add("/storage/sdcard0/storage/extSdCard");
        
        return answers;
    }

    /**
     * Reports whether a folder named after the app package exists under at least two candidate
     * roots. The first hit sets found, and the second returns true at once, so the walk stops
     * early.
     */
    public static boolean hasDupe(Context context) {
        boolean found = false;
        Set<String> all = getPossibleSdcardDirectories(context);
        for (String dir : all) {
            File dirApp = new File(dir + "/" + context.getPackageName());
            if (!dirApp.exists()) {
                continue;
            }
            if (found) {
                // second time, we found it!
                return true;
            }
            found = true;
        }
        return false;
    }

    /**
     * Collects the parent folders of image and video files that the media store knows on external
     * storage. The sort order makes no difference because the result is a HashSet. A null cursor
     * is skipped rather than treated as an error.
     */
    private static Set<String> getMediaDirectories(Context context) {
        Set<String> result = new HashSet<String>();
        ContentResolver resolver = context.getContentResolver();

        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        try {
            if (imageCursor != null) {
                addCursorIntoResult(result, imageCursor);
            }
            if (videoCursor != null) {
                addCursorIntoResult(result, videoCursor);
            }
        } finally {
            // Closes both when a row throws; closing a closed cursor does nothing.
            if (imageCursor != null) {
                imageCursor.close();
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        return result;
    }

    private static void addCursorIntoResult(Set<String> result, Cursor cursor) {
        // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs. The cursor is closed here, or by the caller when a row throws.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            addToCursor(cursor, result);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Reads the DATA column path, keeps it only if the file still exists, and adds its parent
     * folder. A file with no parent adds nothing, and many rows in one folder collapse into one
     * entry.
     */
    protected static void addToCursor(Cursor cursor, Set<String> result) {
        String filename = DbUtil.readString(cursor, MediaStore.MediaColumns.DATA);
        File file = new File(filename);
        String path = file.getAbsolutePath();
        file = new File(path);

        if (file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                result.add(parent.getAbsolutePath());
            }
        }
    }

    /**
     * Like isSdcardExist and isSdcardReadable, this resolves the directory through
     * getSdcardDirectory, which may write the preference on first use.
     */
    public static boolean isSdcardWritable(Context context) {
        File sdcardDirectory = getSdcardDirectory(context);
        if (sdcardDirectory == null) {
            return false;
        }
        return sdcardDirectory.canWrite();
    }

    public static boolean isSdcardExist(Context context) {
        File sdcardDirectory = getSdcardDirectory(context);
        if (sdcardDirectory == null) {
            return false;
        }
        return sdcardDirectory.exists();
    }

    public static boolean isSdcardReadable(Context context) {
        File sdcardDirectory = getSdcardDirectory(context);
        if (sdcardDirectory == null) {
            return false;
        }
        return sdcardDirectory.canRead();
    }

    /**
     * Returns the saved storage path, or null when nothing is saved, when the saved value is
     * empty, or when it was saved on different hardware.
     */
    public static String getLocPreference(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return getLocPreference(pref);
    }

    /**
     * Prefers the saved path. Otherwise it falls back to primary external storage and saves that
     * path with the current fingerprint, so later calls on the same hardware return the stored
     * answer.
     */
    public static File getSdcardDirectory(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String initSdcardDir = getLocPreference(pref);
        File result;
        if (initSdcardDir != null) {
            result = new File(initSdcardDir);
        } else {
            result = Environment.getExternalStorageDirectory();
            saveLocPreference(pref, result);
        }
        return result;
    }

    protected static String getLocPreference(SharedPreferences pref) {
        String initSdcardDir = pref.getString("INIT_SDCARD", null);
        String hardwareInPref = pref.getString("HARDWARE_TYPE", null);
        String hardwareType = getHardwareType();
        // A stale fingerprint and an empty stored path both discard the value, so callers see null
        // in either case.
        if (!StringUtil.equals(hardwareType, hardwareInPref) || StringUtil.isEmpty(initSdcardDir)) {
            initSdcardDir = null;
        }
        return initSdcardDir;
    }

    /**
     * Writes the path and the fingerprint in one editor; commit is synchronous, so the next read
     * sees both. A null location writes nothing.
     */
    private static void saveLocPreference(SharedPreferences pref, File appLoc) {
        
        String hardwareType = getHardwareType();
        if (appLoc != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("INIT_SDCARD", appLoc.getAbsolutePath());
            editor.putString("HARDWARE_TYPE", hardwareType);
            editor.commit();
        }
    }

    /**
     * Builds a multi-line report of the storage state for feedback emails. Any exception anywhere
     * discards the partial text and returns a fixed message, so callers always get a string.
     */
    public static String getSdcardDebugInfo(Context c) {
        String result;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("Hardware type = " + getHardwareType() + "\n");
            addFileDetails(builder, "getSdcardDirectory", getSdcardDirectory(c));
            builder.append("isSdcardExist = " + isSdcardExist(c) + "\n");
            builder.append("isSdcardWritable = " + isSdcardWritable(c) + "\n");
            builder.append("isSdcardReadable = " + isSdcardReadable(c) + "\n");
            builder.append("getLocPreference = " + getLocPreference(c) + "\n");
            addFileDetails(builder, "getExternalStorageDirectory", Environment.getExternalStorageDirectory());

            builder.append("\nMedia directories:\n");
            Collection<String> dirs = getMediaDirectories(c);
            for (String dir : dirs) {
                addFileDetails(builder, " ", new File(dir));
            }

            builder.append("\nSDCard directories:\n");
            // Only existing directories are described. For readable ones, the children whose names
            // contain the fixed fragment are described too.
            for (String dir : getPossibleSdcardDirectories(c)) {
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    continue;
                }
                if (!dirFile.isDirectory()) {
                    continue;
                }
                addFileDetails(builder, " ", dirFile);
                if (dirFile.canRead()) {
                    String[] children = dirFile.list();
                    for (String child : children) {
                        if (child.contains("com.galvavel")) {
                            File childFile = new File(dir, child);
                            addFileDetails(builder, " ", childFile);
                        }
                    }
                }
            }

            builder.append("\n");
            result = builder.toString();
        } catch (Exception e) {
            logger.error("Cannot get info", e);
            result = "Cannot get SDCard info\n";
        }
        return result;
    }

    /**
     * Describes the file and then each ancestor, one line each, ending with the root.
     */
    public static String getFileDetails(File file) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details for " + file.getAbsolutePath());
        // The walk climbs at most 100 ancestors and stops at "/" or at a null parent. If an
        // iteration throws, the walk goes on with the parent.
        for (int i = 0; i < 100; ++i) {
            try {
                if (file == null) {
                    break;
                }
                addFileDetails(builder, " ", file);
                if ("/".equals(file.getAbsolutePath())) {
                    break;
                }
                file = file.getParentFile();
            } catch (Exception e) {
                builder.append(" Failed to get detail for file " + file.getAbsolutePath() + " " + e.getMessage() + "\n");
                file = file.getParentFile();
            }
        }
        return builder.toString();
    }

    @SuppressLint("NewApi")
    public static void addFileDetails(StringBuilder builder, String explanation, File file) {
        builder.append(explanation + ": " + file.getAbsolutePath() + ":");
        if (file.exists()) {
            builder.append(" readable = " + file.canRead());
            builder.append(" writable = " + file.canWrite());
            builder.append(" isDir = " + file.isDirectory());
            if (file.isDirectory() && file.canRead()) {
                builder.append(" childSize = " + file.list().length);
            }

            StatFs statFs = new StatFs(file.getAbsolutePath());
            // Older platforms lack these methods; failures are ignored
            try {
                // A missing method raises an Error, not an Exception, which is why the catch below
                // takes Throwable.
                builder.append(" blockSize = " + statFs.getBlockSizeLong());
                builder.append(" blockCount = " + statFs.getBlockCountLong());
                builder.append(" freeBlocks = " + statFs.getFreeBlocksLong());
                builder.append(" availableBlocks = " + statFs.getAvailableBlocksLong());
                builder.append(" availableBytes = " + statFs.getAvailableBytes());
            } catch (Throwable t) {
            }
        } else {
            builder.append(" not exist");
        }
        builder.append("\n");
    }

    /**
     * Lists the files accepted by filter in all readable directories, newest first, and drops
     * entries that compare equal to one already held. total counts every listed entry, including
     * skipped and duplicate ones, so the log shows how many were merged away.
     */
    public static List<File> listFilesByFreshness(File[] sourceDirs, FilenameFilter filter) {
        logger.info("changeDirContent: start");
        TreeMap<FastFile, File> sortMap = new TreeMap<FastFile, File>(new Comparator<FastFile>() {
            @Override
            public int compare(FastFile object1, FastFile object2) {
                // Equal name and length count as the same file for this sort, even in different
                // folders, so they map to one key. Otherwise a later modification time sorts
                // first: with times 200 and 100, the file at 200 gets -1 and goes ahead. Equal
                // times fall back to ascending path order, so distinct files do not tie.
                if (object1 == object2 || object1.equals(object2)) {
                    return 0;
                }
                long m1 = object1.getLastModified();
                long m2 = object2.getLastModified();
                if (m1 < m2) {
                    return 1;
                } else if (m1 > m2) {
                    return -1;
                } else {
                    String path1 = object1.getFile().getAbsolutePath();
                    String path2 = object2.getFile().getAbsolutePath();
                    return path1.compareTo(path2);
                }
            }
        });
        int total = 0;
        for (File dir : sourceDirs) {
            if (!dir.isDirectory()) {
                continue;
            }

            if (!dir.canRead()) {
                continue;
            }

            File[] content = dir.listFiles(filter);
            total += content.length;
            for (File file : content) {
                if (!file.exists()) {
                    continue;
                }
                if (!file.canRead()) {
                    continue;
                }
                // When an equal key is already present, put keeps the old key and replaces the
                // value, so the File listed last is the one returned.
                sortMap.put(new FastFile(file), file);
            }
        }
        logger.info("Unique file count = " + sortMap.size() + " total file count = " + total);
        ArrayList<File> result = new ArrayList<File>(sortMap.size());
        result.addAll(sortMap.values());
        return result;
    }

    /**
     * Takes a snapshot of a file's modification time and length at construction, so the sort
     * compares fixed values even if the file changes meanwhile. Two instances are equal when file
     * name and length match, whatever folder they are in.
     */
    public static class FastFile {
        private File file;
        private long modifiedTime;
        private long length;

        public FastFile(File file) {
            this.file = file;
            this.modifiedTime = file.lastModified();
            this.length = file.length();
        }

        public File getFile() {
            return file;
        }

        @Override
        public String toString() {
            // Reads the length from the file each time, not from the stored snapshot.
            return file.getPath() + ":" + file.length();
        }

        public long getLastModified() {
            return modifiedTime;
        }

        public long getLength() {
            return length;
        }

        @Override
        public boolean equals(Object fastFileObject) {
            if (fastFileObject == null || !(fastFileObject instanceof FastFile)) {
                return false;
            }

            FastFile fastFile = (FastFile) fastFileObject;
            return (fastFile.getFile().getName().equals(this.getFile().getName()) && fastFile.getLength() == this
                    .getLength());
        }
    }

    /**
     * The overloads chain down to the String-subject version: this one passes no body text, and
     * the next one resolves the subject from a string resource.
     */
    public static boolean startFeedbackEmail(Activity activity, boolean copySysInfo, int subjectContentId,
            String feedbackEmail) {
        return startFeedbackEmail(activity, copySysInfo, subjectContentId, null, feedbackEmail);
    }

    public static boolean startFeedbackEmail(Activity activity, boolean copySysInfo, int subjectContentId,
                                             String emailContent, String feedbackEmail) {
        String subject = activity.getResources().getString(subjectContentId);
        return startFeedbackEmail(activity, copySysInfo, subject, emailContent, feedbackEmail);
    }

    /**
     * Sends an ACTION_SEND intent with a subject, one recipient and a body. The body is the
     * optional text followed by a blank line. When copySysInfo is set, it goes on with version,
     * package, system info, error string, storage report and the image viewer list. The body
     * starts with three newlines, which leaves writing space above the generated text. It returns
     * true once startActivity returns, and a failure there is thrown to the caller.
     */
    public static boolean startFeedbackEmail(Activity activity, boolean copySysInfo, String subject,
                                             String emailContent, String feedbackEmail) {
        AppVersion version = VersionChecker.getCurrentVersion(activity);
        String content = "";
        if (!StringUtil.isEmpty(emailContent)) {
            content += emailContent;
            content += "\n\n";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // message/rfc2822 is the MIME type of an email message.
        intent.setType("message/rfc2822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEmail });

        if (copySysInfo) {
            content += "Current version = " + version.getVersion() + "\n";
            content += "AppPackage = " + activity.getPackageName() + "\n";
            try {
                // A failure here is only logged, so the rest of the report still goes in.
                content += CrashHandler.getSystemInfo() + "\n";
            } catch (Exception e) {
                logger.error("Cannot get system info", e);
            }
            content += DefaultExceptionHandler.getErrorString(null, null);
            content += getSdcardDebugInfo(activity);
            content += getActivityInfo(activity);
        }

        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + content);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Lists the activities that can view JPEG images, one "package: name" line each, for the
     * feedback report; any exception yields a fixed message.
     */
    private static String getActivityInfo(Activity activity) {
        String result;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("image/jpeg");
            StringBuilder builder = new StringBuilder();
            builder.append("Image view activities:");
            List<ActivityInfo> list = PackageUtil.getActitities(activity, intent);
            for (ActivityInfo info : list) {
                builder.append(" " + info.packageName + ": " + info.name + "\n");
            }
            result = builder.toString();
        } catch (Exception ex) {
            result = "Cannot get image view activities\n";
        }
        return result;
    }

    /**
     * Called once the scan of the requested file has finished, with the scanned path and the media
     * store Uri.
     */
    public static interface ScannerCompletionListener {
        void onScanCompleted(String path, Uri uri);
    }

    /**
     * Chains one scan through callbacks: the constructor connects, onMediaScannerConnected asks
     * for the file, and onScanCompleted disconnects and then notifies the listener. The connection
     * is built on the application context, not on the context passed in.
     */
    public static class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scannerConnection = null;
        private String filename;
        private ScannerCompletionListener listener;

        public MyMediaScannerConnectionClient(Context context, String filename, ScannerCompletionListener listener) {
            this.filename = filename;
            this.listener = listener;
            this.scannerConnection = new MediaScannerConnection(context.getApplicationContext(), this);
            // Connected last, so a quick callback already finds the filename and listener.
            this.scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            this.scannerConnection.scanFile(this.filename, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting before the listener call ends the connection even if the listener
            // throws.
            this.scannerConnection.disconnect();
            listener.onScanCompleted(path, uri);
        }
    }

    /**
     * Starts a scan and returns without waiting; the result reaches listener later through the
     * client's callbacks.
     */
    public static void scanMediaFile(Context context, String filename, ScannerCompletionListener listener) {
        new MyMediaScannerConnectionClient(context, filename, listener);
    }
}
