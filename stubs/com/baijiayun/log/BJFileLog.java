package com.baijiayun.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's file log: between start() and stop() each d() line is appended, with
 * its time and class, to files/bjlog/log.txt of the app. Lines outside that span are dropped.
 */
public final class BJFileLog {
    private static Writer writer;

    private BJFileLog() {
    }

    public static synchronized void start(Context context) {
        if (writer != null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "bjlog");
        dir.mkdirs();
        try {
            writer = new FileWriter(new File(dir, "log.txt"), true);
        } catch (IOException e) {
            writer = null;
        }
    }

    public static synchronized void stop() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }

    public static synchronized void d(Class<?> cls, String msg) {
        if (writer == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            writer.write(time + " D/" + cls.getSimpleName() + ": " + msg + "\n");
            writer.flush();
        } catch (IOException ignored) {
        }
    }
}
