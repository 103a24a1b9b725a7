package app.call.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * An overlay window over other apps, inflated from a layout; the call screen adds it to the window
 * manager and dismiss() takes it away.
 */
public class FloatingView extends FrameLayout {
    /**
     * The code that adds this view to windowManager must set this to true. dismiss() relies on it
     * so that removeView runs only once.
     */
    public boolean attached = false;
    public WindowManager windowManager;
    public Context context;
    public WindowManager.LayoutParams windowParams;

    public FloatingView(Context context, int layoutRes) {
        super(context);
        this.context = context;
        // The layout is inflated with this frame as its parent, so the layout's root becomes a
        // child of this frame.
        LayoutInflater.from(context).inflate(layoutRes, this);
    }

    public void dismiss() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }
}
