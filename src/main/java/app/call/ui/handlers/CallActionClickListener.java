package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/**
 * Forwards a click to the activity's call action.
 */
public final class CallActionClickListener implements View.OnClickListener {

    public final CallingNvMActivity activity;

    public CallActionClickListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.restorePortrait();
    }
}
