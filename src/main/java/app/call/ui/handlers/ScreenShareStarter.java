package app.call.ui.handlers;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;
import org.jaltavia.brtc_android_demo.test.R;

/**
 * Runnable that marks screen sharing as started and switches the camera control into its
 * stop-sharing look.
 */
public final class ScreenShareStarter
        implements Runnable {

    public final RoomEventHandler eventHandler;

    public ScreenShareStarter(RoomEventHandler roomEventHandler) {
        this.eventHandler = roomEventHandler;
    }

    @Override
    public final void run() {
        RoomEventHandler munted = this.eventHandler;
        Toast.makeText(
                munted.activity,
                "开始屏幕共享",
                Toast.LENGTH_LONG)
                .show();
        // The sharing flag is set before the views change, so later handlers see the new state.
        munted.activity.screenSharing = true;
        munted.activity.sharingScreenLayout.setVisibility(View.VISIBLE);
        munted.activity.publishVideoIcon.setImageResource(R.mipmap.ic_camera_close);
        munted.activity.publishVideoText.setText(R.string.calling_camera_un_mute);
        TextView tvStopSharing = munted.activity.publishVideoText;
        tvStopSharing.setTextColor(munted.activity.getColor(R.color.tv_stop_share));
        // The camera button is made unclickable while sharing, so the camera cannot be toggled.
        munted.activity.publishVideoLayout.setClickable(false);
    }
}
