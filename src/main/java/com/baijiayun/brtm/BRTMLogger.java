/*
 * Static wrappers over android.util.Log that print only when enableLog is set, which is off by
 * default. The single-argument forms use the tag "BRTMCore".
 */
package com.baijiayun.brtm;

import android.util.Log;

import com.baijiayun.brtm.context.BRTMError;

public class BRTMLogger {
    /**
     * A global switch checked on every call, so one assignment turns logging on or off for all
     * callers.
     */
    public static boolean enableLog = false;
    private static final String TAG = "BRTMCore";
    private int logLevel = 0;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(BRTMError error) {
        // Formats an error as its code and message before logging it at error level.
        e(TAG, "code=" + error.getCode() + ", errorMessage=" + error.getMessage());
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enableLog) {
            Log.e(tag, msg);
        }
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (enableLog) {
            Log.v(tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (enableLog) {
            Log.w(tag, msg);
        }
    }
}
