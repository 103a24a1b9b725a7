/*
 * Holds a network QoS parameter until the adapter's engine exists, then passes it to the engine's
 * setNetworkQosParam.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetNetworkQosTask implements Runnable {
    private final BRTCAdapter adapter;
    private final Constant.BRTCNetworkQosParam param;

    public SetNetworkQosTask(BRTCAdapter adapter, Constant.BRTCNetworkQosParam param) {
        this.adapter = adapter;
        this.param = param;
    }

    @Override
    public void run() {
        adapter.engine.setNetworkQosParam(param);
    }
}
