package app.trtc;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Adds the video view to its container, filling it in both directions and centred.
 */
public class LocalViewAttachTask implements Runnable {
    public final LocalVideoView canvas;

    public LocalViewAttachTask(LocalVideoView canvas) {
        this.canvas = canvas;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        canvas.container.addView(canvas.view, params);
    }
}
