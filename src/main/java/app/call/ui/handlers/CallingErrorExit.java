/*
 * Shows a short toast of a message minus its last character, then leaves the screen through
 * onBackPressed.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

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
        // The final character is cut before display, such as the "0" flag TokenResponseHandler
        // appends: "failed0" shows "failed". The message needs at least one character, since
        // substring(0, -1) throws.
        Toast.makeText(
                activity,
                message.substring(0, message.length() - 1),
                Toast.LENGTH_SHORT)
                .show();
        activity.onBackPressed();
    }
}
