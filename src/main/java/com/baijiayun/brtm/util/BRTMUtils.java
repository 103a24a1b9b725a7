/*
 * Static helpers for views, null-safe checks, file-type tests and the current network kind. All
 * three file-type checks go through hasType, which compares the text after the last dot,
 * lower-cased, against a fixed list.
 */
package com.baijiayun.brtm.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Locale;

public class BRTMUtils {

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] ANIM_TYPES = {"ppt", "pptx"};
    /**
     * Documents and images; ppt and pptx are in both this list and ANIM_TYPES.
     */
    private static final String[] STATIC_TYPES = {"doc", "docx", "pdf", "ppt", "pptx", "jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /** The network kinds sent to the server as their type code. */
    public enum NetworkType {
        /**
         * The codes 0 to 3 are what getType returns for each kind.
         */
        NONE(0), WIFI(1), MOBILE(2), ETHERNET(3);

        private final int type;

        NetworkType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Does nothing when the view is null or its parent is not a ViewGroup, for example a view that
     * is not attached.
     */
    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean equals(String a, String b) {
        // Null-safe: two nulls are equal, and a null never equals a string.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** Takes an extension ("png") or a path ("/sdcard/a.png"). */
    public static boolean isImageFile(String pathOrExt) {
        return hasType(pathOrExt, IMAGE_TYPES);
    }

    public static boolean checkAnimFilePathValid(String path) {
        return hasType(path, ANIM_TYPES);
    }

    public static boolean checkStaticFilePathValid(String path) {
        return hasType(path, STATIC_TYPES);
    }

    private static boolean hasType(String pathOrExt, String[] types) {
        if (pathOrExt == null) return false;
        // Without a dot lastIndexOf is -1, so the whole text counts as the extension: "png" and
        // "/sdcard/a.PNG" both give "png", "a.tar.gz" gives "gz", and "" matches nothing.
        String ext = pathOrExt.substring(pathOrExt.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (type.equals(ext)) return true;
        }
        return false;
    }

    public static String getTransFormUrl(String url) {
        // Returns the URL unchanged.
        return url;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network that is not connected
        // all give NONE.
        if (info == null || !info.isConnected()) return NetworkType.NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            default:
                // Every other connected type, not only cellular, is reported as MOBILE.
                return NetworkType.MOBILE;
        }
    }

    public static boolean checkContextValid(Context context) {
        if (context == null) return false;
        // Only an Activity is checked further, and it counts as invalid once finishing or
        // destroyed; any other non-null context is valid.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
