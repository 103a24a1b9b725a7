package app.rtc.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps the context of the last joinRoom for code that has no context of its own.
 */
public class ContextHolder {
    /**
     * Static and shared by every caller. It is null until the first setContext, then holds
     * whatever was set last.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * A user id the engines can report: a non-empty number.
     */
    public static boolean isValidUserId(String userId) {
        // isDigitsOnly is true for an empty string, so the empty check is needed. A sign such as
        // "-5" fails.
        return !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId);
    }
}
