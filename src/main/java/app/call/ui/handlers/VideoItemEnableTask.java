/*
 * Looks up the user's VideoItemView in activity.videoItems by uid and sets its video state; a uid
 * with no item is skipped without error.
 */
package app.call.ui.handlers;

import app.http.VideoItemView;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/**
 * Applies a video on/off state to a user's item, the local user's included.
 */
public class VideoItemEnableTask implements Runnable {

    public final CallingNvMActivity activity;
    public final int uid;
    public final boolean enabled;

    public VideoItemEnableTask(CallingNvMActivity activity, int uid, boolean enabled) {
        this.activity = activity;
        this.uid = uid;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        final CallingNvMActivity a = activity;
        VideoItemView videoItem = a.videoItems.get(uid);
        if (videoItem != null) {
            videoItem.setVideoEnable(enabled);
        }
    }
}
