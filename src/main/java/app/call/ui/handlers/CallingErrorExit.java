package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

/**
 * Shows a short toast of a flagged message without its last character and then leaves the screen.
 */
public final class CallingErrorExit
        implements Runnable {

    public final CallingActivity activity;

    public final String message;

    public CallingErrorExit(CallingActivity callingActivity, String string) {
        this.activity = callingActivity;
        this.message = string;
    }

    @Override
    public final void run() {
        CallingActivity ass = this.activity;
        String string = this.message;
        Toast.makeText(
                ass,
                string.substring(0, string.length() - 1),
                Toast.LENGTH_SHORT)
                .show();
        // Leaving goes through onBackPressed, so the activity's normal back handling runs.
        ass.onBackPressed();
    }
}
