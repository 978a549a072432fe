package com.galvavel.util.trace;

import com.galvavel.util.StringUtil;
import com.galvavel.util.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger logger = Logger.getLogger(DefaultExceptionHandler.class);

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
        defaultExceptionHandler = pDefaultExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The trace is written to disk before the previous handler runs, since that handler may
        // end the process.
        saveStackTrace(e);

        // there may be no previous default handler
        if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(t, e);
        }

        // Logged last, so nothing is logged if the previous handler ends the process.
        logger.error("Uncaught exception", e);
    }

    /**
     * Save stack trace to file (no message)
     * @param ex
     */
    public static void saveStackTrace(Throwable ex) {
        saveStackTrace(null, ex);
    }

    /**
     * Save stack trace to file, no exception (only message)
     * @param msg
     */
    public static void saveStackTrace(String msg) {
        saveStackTrace(msg, null);
    }

    /**
     * Save stack trace to file.
     * @see #saveStackTraceToFile(String, Throwable, String)
     * @param msg
     * @param ex
     */
    public static void saveStackTrace(String msg, Throwable ex) {

        String version = CrashConstants.APP_VERSION;
        String timestamp = "" + System.currentTimeMillis();
        // The name is "version-timestamp.stacktrace", the form CrashHandler splits on '-' to
        // recover the version.
        String file = version + "-" + timestamp;

        saveStackTraceToFile(msg, ex, file + ".stacktrace");
    }

    /**
     * Write app package, app version, message and stack trace to the file
     * filename in CrashConstants.FILES_PATH
     * @param msg
     * @param ex
     * @param filename
     * @return the file, or null on error
     */
    public static File saveStackTraceToFile(String msg, Throwable ex, String filename) {

        String fullpath = CrashConstants.FILES_PATH + "/" + filename;
        File file = new File(fullpath);
        BufferedWriter bos = null;
        try {

            // FileWriter truncates; two traces saved in the same millisecond overwrite each other.
            bos = new BufferedWriter(new FileWriter(file));

            writeError(bos, msg, ex);

        } catch (Exception ebos) {
            // Any failure, including from writeError, makes this return null; a partly written
            // file may stay behind.
            file = null;

        } finally {
            if (bos != null) {

                try {
                    bos.close();
                } catch (IOException e1) {
                }

            }
        }

        return file;

    }

    /**
     * Write the output of {@link #writeError(Writer, String, Throwable)} to a string.
     * @param msg
     * @param ex
     * @return
     */
    public static String getErrorString(String msg, Throwable ex) {
        StringWriter stringStream = new StringWriter();

        try {

            // Errors are swallowed, so whatever was written before the failure is returned.
            writeError(stringStream, msg, ex);

        } catch (Exception ebos) {
            // no op

        } finally {
            try {

                stringStream.close();

            } catch (IOException e1) {
            }
        }

        return stringStream.toString();
    }

    /**
     * Write the following to writer: AppPackage, AppVersion, message,
     * stacktrace (only if exception available)
     *
     * @param bos
     * @param msg
     * @param ex
     */
    public static void writeError(Writer bos, String msg, Throwable ex) throws IOException, IllegalAccessException {

        bos.write("AppPackage = " + CrashConstants.APP_PACKAGE + "\n");
        bos.write("AppVersion = " + CrashConstants.APP_VERSION + "\n");

        if (msg != null) {
            bos.write("Error = " + msg + "\n");
        }
        // With a null exception this depends on StringUtil.joinStackTrace; nothing is written when
        // it returns empty.
        String stackTrace = StringUtil.joinStackTrace(ex);
        if (!StringUtil.isEmpty(stackTrace)) {
            bos.write("StackTrace:\n");
            bos.write(stackTrace);
        }
    }

}
