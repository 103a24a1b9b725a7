/*
 * Runs on the UI thread after the join and creates three engine canvases. The first becomes the
 * big view in bigVideoLayout. The other two back the small and screen slots, whose views are added
 * to their own layouts; rtcEngine must be non-null.
 */
package app.call.ui.handlers;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class CreateCanvasTask implements Runnable {

    public final CallingActivity activity;

    public CreateCanvasTask(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final CallingActivity a = activity;
        a.currentBigCanvas = a.rtcEngine.createCanvas(a.getApplicationContext());
        a.bigVideoLayout.addView(a.currentBigCanvas.getView());
        a.smallVideoSlot.setLyVideoView(a.rtcEngine.createCanvas(a.getApplicationContext()));
        a.screenCanvasLayout.addView(a.screenVideoSlot.getView());
        a.screenVideoSlot.setLyVideoView(a.rtcEngine.createCanvas(a.getApplicationContext()));
        a.smallCanvasLayout.addView(a.smallVideoSlot.getView());
    }
}
