package app.call.ui.handlers;

import android.widget.RadioGroup;

import org.jaltavia.brtc_android_demo.activity.StartCallActivity;
import org.jaltavia.brtc_android_demo.test.R;

/**
 * Sets test SDK mode for any SDK choice except the Tencent button.
 */
public final class SdkModeRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final StartCallActivity activity;

    public SdkModeRadioListener(StartCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every button other than rb_tencent turns test SDK mode on, including any button added
        // later.
        activity.testSdkMode = checkedId != R.id.rb_tencent;
    }
}
