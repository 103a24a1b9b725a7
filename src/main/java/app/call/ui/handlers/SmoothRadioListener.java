/*
 * Radio handler that sets the start screen's testVideo flag to true only when the smooth option is
 * checked, and to false for any other choice.
 */
package app.call.ui.handlers;

import android.widget.RadioGroup;

import org.jaltavia.brtc_android_demo.activity.StartCallActivity;
import org.jaltavia.brtc_android_demo.test.R;

public final class SmoothRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final StartCallActivity activity;

    public SmoothRadioListener(StartCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.testVideo = checkedId == R.id.rb_smooth;
    }
}
