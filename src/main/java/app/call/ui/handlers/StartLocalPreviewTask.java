/*
 * Shows the small slot layout, gives the slot the local uid and the published-video state, and
 * starts the engine's local preview on that slot's canvas.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class StartLocalPreviewTask implements Runnable {

    public final CallingActivity activity;

    public StartLocalPreviewTask(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallingActivity a = activity;
        a.smallCanvasLayout.setVisibility(View.VISIBLE);
        a.smallVideoSlot.setVideoEnable(a.videoPublished);
        a.smallVideoSlot.setUid(a.localUid);
        a.rtcEngine.startLocalPreview(a.smallVideoSlot.getCanvas());
    }
}
