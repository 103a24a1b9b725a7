/*
 * Writes the local user's label into both the big-view name text and the no-stream name text, so
 * the two always show the same value.
 */
package app.call.ui.handlers;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class LocalNameUpdateTask implements Runnable {

    public final CallingActivity.RtcEventHandler eventHandler;

    public LocalNameUpdateTask(CallingActivity.RtcEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void run() {
        final CallingActivity.RtcEventHandler h = eventHandler;
        // Integer division drops the last digit, so localUid 4570 is shown as "457".
        h.activity.bigUsernameText.setText(String.valueOf(h.activity.localUid / 10));
        h.activity.noStreamBigNameText.setText(String.valueOf(h.activity.localUid / 10));
    }
}
