/*
 * Completes a logout on the UI thread. A code other than 200 shows the response's msg as a toast.
 * In either case the stored login and token are then blanked and the activity finishes.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import com.google.gson.JsonObject;

public final class LogoutResponseTask implements Runnable {

    public final LogoutCallback callback;
    public final JsonObject response;

    public LogoutResponseTask(LogoutCallback callback, JsonObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        final LogoutCallback a = callback;
        JsonObject result = response;
        // The response must carry a numeric "code", and a "msg" whenever code isn't 200, or the
        // Gson accessors throw.
        if (result.get("code").getAsInt() != 200) {
            Toast.makeText(a.activity, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
        a.activity.prefsEditor.putString("Ulogin", "");
        a.activity.prefsEditor.putString("Utoken", "");
        a.activity.prefsEditor.commit();
        a.activity.finish();
    }
}
