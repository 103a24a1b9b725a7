/*
 * Puts the calling screen into screen-sharing mode. It shows a toast, sets screenSharing and
 * reveals the sharing layout. The camera control gets its closed icon, un-mute label and
 * stop-share colour and stops taking clicks.
 */
package app.call.ui.handlers;

import android.view.View;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;
import org.jaltavia.brtc_android_demo.test.R;

public final class ScreenShareStarter
        implements Runnable {

    public final RoomEventHandler eventHandler;

    public ScreenShareStarter(RoomEventHandler roomEventHandler) {
        this.eventHandler = roomEventHandler;
    }

    @Override
    public final void run() {
        Toast.makeText(
                eventHandler.activity,
                "开始屏幕共享",
                Toast.LENGTH_LONG)
                .show();
        eventHandler.activity.screenSharing = true;
        eventHandler.activity.sharingScreenLayout.setVisibility(View.VISIBLE);
        eventHandler.activity.publishVideoIcon.setImageResource(R.mipmap.ic_camera_close);
        eventHandler.activity.publishVideoText.setText(R.string.calling_camera_un_mute);
        // Context.getColor(int) resolves the colour resource against the activity's theme.
        eventHandler.activity.publishVideoText.setTextColor(eventHandler.activity.getColor(R.color.tv_stop_share));
        // Taps on the camera layout no longer reach its click handling, and nothing in this class
        // turns clicks back on.
        eventHandler.activity.publishVideoLayout.setClickable(false);
    }
}
