/*
 * Switch handler that sets the engine's network QoS preference on each change. Checked selects the
 * smooth video preference and unchecked the clear one, and both pass 1 as the second argument.
 * rtcEngine must be non-null when the switch is toggled.
 */
package app.call.ui.handlers;

import android.widget.CompoundButton;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;
import org.jaltavia.sdk.Constant;

public final class NetworkQosSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final CallingNvMActivity activity;

    public NetworkQosSwitchListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final CallingNvMActivity a = activity;
        // The only difference between the two branches is the preference constant; a fresh
        // BRTCNetworkQosParam is built on every change.
        if (isChecked) {
            Constant.BRTCNetworkQosParam qosParam = new Constant.BRTCNetworkQosParam(Constant.BRTCNetworkQosParam.BRTCVideoQosPreference
                    .BRTCVideoQosPreferenceSmooth, 1);
            a.rtcEngine.setNetworkQosParam(qosParam);
        } else {
            Constant.BRTCNetworkQosParam qosParam = new Constant.BRTCNetworkQosParam(Constant.BRTCNetworkQosParam.BRTCVideoQosPreference
                    .BRTCVideoQosPreferenceClear, 1);
            a.rtcEngine.setNetworkQosParam(qosParam);
        }
    }
}
