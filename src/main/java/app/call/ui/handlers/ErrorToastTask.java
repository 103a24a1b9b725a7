/*
 * Shows the failure message from a flagged result as a short toast, then leaves the screen through
 * the activity's back-press handling.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public final class ErrorToastTask implements Runnable {

    public final CallingNvMActivity activity;
    public final String payload;

    public ErrorToastTask(CallingNvMActivity activity, String payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run() {
        final CallingNvMActivity a = activity;
        String payload = this.payload;
        // Drops the trailing flag character, so "token failed0" shows as "token failed". The
        // payload must hold at least that one character, or substring throws.
        String message = payload.substring(0, payload.length() - 1);
        Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
        a.onBackPressed();
    }
}
