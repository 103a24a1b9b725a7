package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/**
 * Closes the whiteboard: the call screen goes back to portrait.
 */
public final class WhiteboardCloseClickListener implements View.OnClickListener {

    public final CallingNvMActivity activity;

    public WhiteboardCloseClickListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // restorePortrait does all of the closing. This listener keeps no state.
        activity.restorePortrait();
    }
}
