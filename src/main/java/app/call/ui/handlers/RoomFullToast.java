/*
 * Shows a fixed long toast on the calling activity when run; it changes no state and does not
 * leave the screen.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class RoomFullToast
        implements Runnable {

    public final CallingActivity activity;

    public RoomFullToast(CallingActivity callingActivity) {
        this.activity = callingActivity;
    }

    @Override
    public final void run() {
        Toast.makeText(
                this.activity,
                "房间人数已达上限",
                Toast.LENGTH_LONG)
                .show();
    }
}
