/*
 * Adds a canvas's renderer view to that canvas's container as a posted task, filling the container
 * in both directions and centred within it.
 */
package app.rtc.bridge;

import android.view.Gravity;
import android.widget.FrameLayout;

public class AddViewRunnable implements Runnable {
    public final RenderCanvas canvas;

    public AddViewRunnable(RenderCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        canvas.container.addView(canvas.view, params);
    }
}
