/*
 * Reacts to layout passes of the container it is registered on. It asks the canvas to resize its
 * video view only when the width or height actually changed.
 */
package app.trtc;

import android.view.View;

/**
 * Lays the video view out again when its container changes size.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final TxRenderCanvas canvas;

    public LayoutChangeListener(TxRenderCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A pure move keeps both sizes equal, e.g. 0..100 shifted to 50..150, and skips the
        // relayout.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
            canvas.relayout();
    }
}
