/*
 * Applies a user's video on/off change to whichever view shows them, checking the big view, then
 * the small slot, then the screen slot. A uid found in none of them is ignored.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class VideoEnableTask implements Runnable {

    public final CallingActivity activity;
    public final int uid;
    public final boolean enabled;

    public VideoEnableTask(CallingActivity activity, int uid, boolean enabled) {
        this.activity = activity;
        this.uid = uid;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        final CallingActivity a = activity;
        final int uid = this.uid;
        final boolean enabled = this.enabled;
        if (a.bigUid == uid) {
            // For the big view the state is kept in bigVideoEnabled and drives both visibilities:
            // enabled shows the video layout and hides the no-stream name, and disabled does the
            // reverse.
            a.bigVideoEnabled = enabled;
            a.bigVideoLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            a.noStreamBigNameText.setVisibility(a.bigVideoEnabled ? View.GONE : View.VISIBLE);
        } else if (a.smallVideoSlot.getUid() == uid) {
            a.smallVideoSlot.setVideoEnable(enabled);
        } else if (a.screenVideoSlot.getUid() == uid) {
            a.screenVideoSlot.setVideoEnable(enabled);
        }
    }
}
