package app.trtc;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Adds the video view to its container, filling it in both directions and centred.
 */
public class AttachViewTask implements Runnable {
    public final TxRenderCanvas canvas;

    public AttachViewTask(TxRenderCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // addView throws if the view already has a parent, so the view must be detached before it
        // is attached again.
        canvas.container.addView(canvas.view, params);
    }
}
