/*
 * Click handler that dismisses the activity's clearAllTip; clearAllTip must already exist when the
 * click arrives, or the call throws a NullPointerException.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/**
 * Closes the close-whiteboard tip.
 */
public final class DismissButtonListener implements View.OnClickListener {

    public final CallingNvMActivity activity;

    public DismissButtonListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearAllTip.dismiss();
    }
}
