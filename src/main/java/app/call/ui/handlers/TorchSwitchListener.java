/*
 * Switch handler that turns the camera torch on or off with the switch, but only when the engine
 * reports torch support; otherwise toggling has no effect on the camera.
 */
package app.call.ui.handlers;

import android.widget.CompoundButton;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public final class TorchSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final CallingNvMActivity activity;

    public TorchSwitchListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final CallingNvMActivity a = activity;
        if (a.rtcEngine.isCameraTorchSupported()) {
            a.rtcEngine.enableTorch(isChecked);
        }
    }
}
