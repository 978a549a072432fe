package com.galvavel.util.trace;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galvavel.util.AndroidUrlUtil;
import com.galvavel.util.StringUtil;
import com.galvavel.util.log.Logger;
import com.galvavel.util.sdcard.SdcardUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CrashHandler {
    private static final Logger logger = Logger.getLogger(CrashHandler.class);

    public static void register(Context context) {

        info("Registering default exceptions handler from " + context);

        // Get information about the Package
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            // If the package lookup fails, all of these keep their defaults, so FILES_PATH stays
            // null and trace paths start with "null/".
            CrashConstants.APP_VERSION = pi.versionName;
            CrashConstants.APP_PACKAGE = pi.packageName;
            CrashConstants.FILES_PATH = context.getFilesDir().getAbsolutePath();
            CrashConstants.context = context;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        info("TRACE_VERSION: " + CrashConstants.TraceVersion);
        info("APP_VERSION: " + CrashConstants.APP_VERSION);
        info("APP_PACKAGE: " + CrashConstants.APP_PACKAGE);
        info("FILES_PATH: " + CrashConstants.FILES_PATH);
        info("URL: " + CrashConstants.URL);

        // Register default exceptions handler
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (currentHandler != null) {
            info("current handler class=" + currentHandler.getClass().getName());
        }

        // don't register again if already registered
        if (!(currentHandler instanceof DefaultExceptionHandler)) {
            // Register default exceptions handler
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(currentHandler));
        }

    }

    /**
     * Search for stack trace files in the app files directory and return
     * their names as an array of strings
     * @return
     */
    private static String[] searchForStackTraces() {
        String result[];
        // Try to create the files folder if it doesn't exist
        File dir = new File(CrashConstants.FILES_PATH + "/");
        // The result is ignored; when the directory still does not exist, list returns null and
        // the array below is empty.
        dir.mkdirs();
        // Filter for ".stacktrace" files
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        };
        result = dir.list(filter);
        if (result == null) {
            result = new String[0];
        }

        return result;
    }

    /**
     * Get the String fields of android.os.Build and android.os.Build.VERSION
     * @return
     * @throws IllegalAccessException
     * @throws IOException
     */
    public static String getSystemInfo() throws IllegalAccessException, IOException {
        StringBuffer sb = new StringBuffer();

        Field fields[] = Build.class.getFields();

        for (Field field : fields) {
            if (!field.getType().equals(String.class)) {
                continue;
            }

            String value = (String) field.get(null);
            sb.append("android.os.Build." + field.getName() + " = " + value + "\n");
        }

        fields = Build.VERSION.class.getFields();

        for (Field field : fields) {
            if (!field.getType().equals(String.class)) {
                continue;
            }

            String value = (String) field.get(null);
            sb.append("android.os.Build.VERSION." + field.getName() + " = " + value + "\n");
        }

        return sb.toString();
    }

    /**
     * Get some debug info about the SDCard
     * @param context
     * @return
     */
    private static String getSdcardInfo(Context context) {

        String result = "Cannot get SDCard info\n";

        try {
            // Any failure is swallowed and the fixed message is sent instead.
            result = "" + SdcardUtil.getSdcardDebugInfo(context);
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Post the stacktraces to CrashConstants.URL:
     * - fetch stack traces from device private storage
     * - send them with some system information
     * - (basic system debug information)
     * - (sdcard info)
     * - delete the stack trace files
     * @param activity
     */
    private static void submitStackTraces(Activity activity) {

        try {
            // Never null, so the null checks below never fail; list.length is safe in the log
            // line.
            String[] list = searchForStackTraces();
            try {

                info("Looking for exceptions in: " + CrashConstants.FILES_PATH + " total traces = " + list.length);

                if (list != null && list.length > 0) {
                    info("Found " + list.length + " stacktrace(s)");

                    HttpClient httpClient = AndroidUrlUtil.prepareHttpClient(CrashConstants.context);

                    for (int i = 0; i < list.length; i++) {

                        // upload at most 10 traces at once
                        if (i >= 10){
                            break;
                        }

                        String filePath = CrashConstants.FILES_PATH + "/" + list[i];
                        // Extract the version from the filename: "version-timestamp.stacktrace"
                        String version = list[i].split("-")[0];

                        info("Stacktrace in file '" + filePath + "' belongs to version "+ version);
                        String content = getSystemInfo() +
                                        getSdcardInfo(activity) +
                                        StringUtil.readFromFile(new File(filePath));
                        HttpPost httpPost = new HttpPost(CrashConstants.URL);

                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("package_name", CrashConstants.APP_PACKAGE));
                        nvps.add(new BasicNameValuePair("package_version", version));
                        nvps.add(new BasicNameValuePair("content", content));
                        httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                        info("Submitting " + filePath);
                        // Any HTTP status counts as submitted; the response code is only logged.
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        StatusLine sl = httpResponse.getStatusLine();
                        if (sl != null) {
                            info("StatusCode = " + sl.getStatusCode() + ", reasonPhrase " + sl.getReasonPhrase());
                        }
                        // Reading the answer to its end gives its connection back for the next trace.
                        EntityUtils.consume(httpResponse.getEntity());

                        info("Stacktrace " + filePath + " submitted");
                    }
                    httpClient.getConnectionManager().shutdown();
                }
            } finally {
                // Files are deleted even when upload threw, so a failed upload is not retried. Only
                // the ten that one submission takes are deleted; the rest wait for the next one.
                if (list != null) {
                    for (int i = 0; i < list.length && i < 10; i++) {
                        File file = new File(CrashConstants.FILES_PATH + "/" + list[i]);
                        file.delete();
                        info("File " + file.getAbsolutePath() + " deleted " + i + "/" + list.length);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            logger.error("Operation timed out", e);
        } catch (SocketException e) {
            logger.error("Operation timed out", e);
        } catch (UnknownHostException e) {
            logger.error("Unknown host", e);
        } catch (Exception e) {
            logger.error("Cannot upload", e);
        }

    }

    public interface OnStackTraceSubmittedListener {
        void onSubmitted();
    }

    /**
     * Create a thread which tries to post exception trace to
     * {@link CrashConstants#URL}
     * @param activity
     */
    public static void submitStackTracesAsync(final Activity activity, final OnStackTraceSubmittedListener listener) {

        // Runs on a new thread, so onSubmitted is called off the UI thread.
        new Thread() {
            @Override
            public void run() {
                submitStackTraces(activity);
                info("Submitted");
                if (listener != null) {
                    listener.onSubmitted();
                }
            }
        }.start();

    }

    private static void info(String msg) {
        logger.info(msg);
    }

}
