/*
 * Keeps timestamped status lines and shows them in a TextView; each addition posts this object to
 * a Handler, whose run redraws the whole list.
 */
package com.galvavel.util.status;

import android.os.Handler;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;

public class StatusRunnable implements StatusAdder, Runnable {
    private TextView statusView;
    private Handler handler;
    private LinkedList<String> statusStringList;
    private int maxLines;

    public StatusRunnable(TextView statusView, int maxLines) {
        // The Handler binds to the creating thread's looper, where run later executes.
        handler = new Handler();
        this.statusView = statusView;
        statusStringList = new LinkedList<String>();
        this.maxLines = maxLines;
    }

    public synchronized void addStatus(String statusString) {
        statusStringList.add(new Date().toString() + ": " + statusString);
        // A maxLines of zero or less keeps every line; with 3, adding a fourth line drops the
        // oldest.
        if (maxLines > 0) {
            while (statusStringList.size() > maxLines) {
                statusStringList.removeFirst();
            }
        }
        handler.post(this);
    }

    public synchronized void run() {
        StringBuilder buf = new StringBuilder();
        for (String s : statusStringList) {
            buf.append(s).append('\n');
        }
        statusView.setText(buf);
    }
}
