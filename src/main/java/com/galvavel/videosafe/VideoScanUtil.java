/*
 * Lists the names in one directory that match the suffix filter for a media type, "3gp" for Video
 * and "jpg" for Picture. The result is wrapped with the directory and its absolute path.
 */
package com.galvavel.videosafe;

import com.galvavel.util.SuffixNameFilter;

import java.io.File;
import java.io.FilenameFilter;

public class VideoScanUtil {
    public static enum MediaType {
        Video, Picture
    }

    public static MediaDir scanDir(final String dir, MediaType type) {

        // Left null only in the default branch, where File.list would return every name.
        FilenameFilter filenameFilter = null;
        switch (type) {
            case Video:
                filenameFilter = new SuffixNameFilter("3gp");
                break;
            case Picture:
                filenameFilter = new SuffixNameFilter("jpg");
                break;
            default:
                break;
        }

        File file = new File(dir);

        // File.list returns null when the path is not a listable directory; MediaDir keeps that
        // null.
        String[] mediaFiles = file.list(filenameFilter);

        return new MediaDir(type, file, mediaFiles);

    }

    /**
     * A snapshot of one scan: type, directory, absolute path and the matched names.
     */
    public static class MediaDir {
        private MediaType type;
        private File dir;
        private String path;
        private String[] mediaFiles;

        public MediaType getType() {
            return this.type;
        }

        public File getDir() {
            return dir;
        }

        public MediaDir(MediaType type, File dir, String[] mediaFiles) {
            this.type = type;
            this.dir = dir;
            // Resolved once at construction, so later working-directory changes do not affect it.
            this.path = dir.getAbsolutePath();
            this.mediaFiles = mediaFiles;
        }

        public int getMediaFileCount() {
            // This is the number of matching names at scan time. It does not track later changes
            // on disk. A directory that could not be listed has none.
            return mediaFiles == null ? 0 : mediaFiles.length;
        }

        public String getPath() {
            return this.path;
        }
    }

}
