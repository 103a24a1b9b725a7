/*
 * Puts a user and their video state into the small slot and swaps that slot with the big view.
 * This happens only while the slot is visible; otherwise the task does nothing.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class SmallSlotVideoTask implements Runnable {

    public final CallingActivity.RtcEventHandler eventHandler;
    public final boolean enabled;
    public final int uid;

    public SmallSlotVideoTask(CallingActivity.RtcEventHandler eventHandler, boolean enabled, int uid) {
        this.eventHandler = eventHandler;
        this.enabled = enabled;
        this.uid = uid;
    }

    @Override
    public void run() {
        final CallingActivity.RtcEventHandler h = eventHandler;
        final boolean enabled = this.enabled;
        final int uid = this.uid;
        if (h.activity.smallVideoSlot.getVisibility() == View.VISIBLE) {
            // Video state and uid are set first, so swapVideoSlot then works on the updated slot.
            h.activity.smallVideoSlot.setVideoEnable(enabled);
            h.activity.smallVideoSlot.setUid(uid);
            h.activity.swapVideoSlot(h.activity.smallVideoSlot);
        }
    }
}
