package app.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's build configuration (appMode, appUrl, betaAppUrl, releaseAppUrl, appID, appIDTen),
 * shipped as the asset app_config.properties.
 */
public final class AppConfig {

    /**
     * The file is loaded on the first getString call and kept for the life of the process. null
     * means it has not been loaded yet.
     */
    private static Properties values;

    /**
     * Receives a request's outcome as one string whose last character is a flag ("1" success,
     * "0" failure with the message before it).
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    /** The configured value of key, or "" when it is not set. */
    public static synchronized String getString(Context context, String key) {
        if (values == null) {
            values = new Properties();
            try (InputStream in = context.getApplicationContext().getAssets().open("app_config.properties")) {
                values.load(in);
            } catch (IOException e) {
                // After a read failure values stays empty and is not reloaded, so every key
                // returns "" from then on.
                Log.e("AppConfig", "app_config.properties cannot be read", e);
            }
        }
        return values.getProperty(key, "");
    }
}
