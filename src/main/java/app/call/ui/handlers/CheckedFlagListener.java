package app.call.ui.handlers;

import android.widget.CompoundButton;

import org.jaltavia.brtc_android_demo.activity.StartCallActivity;

/**
 * Mirrors the checkbox state into the activity's test token mode.
 */
public final class CheckedFlagListener implements CompoundButton.OnCheckedChangeListener {

    public final StartCallActivity activity;

    public CheckedFlagListener(StartCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.testTokenMode = isChecked;
    }
}
