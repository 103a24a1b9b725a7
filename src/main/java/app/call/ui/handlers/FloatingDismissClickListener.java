/*
 * Click handler that calls dismiss on the activity's floatingView and changes nothing else;
 * floatingView must be non-null when the click arrives.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/**
 * Closes the floating window.
 */
public final class FloatingDismissClickListener implements View.OnClickListener {

    public final CallingNvMActivity activity;

    public FloatingDismissClickListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.floatingView.dismiss();
    }
}
