/*
 * Checkbox handler that copies the checked state straight into the start screen's testTokenMode
 * flag; each toggle overwrites it and nothing else is touched.
 */
package app.call.ui.handlers;

import android.widget.CompoundButton;

import org.jaltavia.brtc_android_demo.activity.StartCallActivity;

public final class TokenModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final StartCallActivity activity;

    public TokenModeCheckListener(StartCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.testTokenMode = isChecked;
    }
}
