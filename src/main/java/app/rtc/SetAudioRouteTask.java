/*
 * Stores the requested audio route and passes it to the engine's setAudioRoute when runOrQueue or
 * the enterRoom drain runs the task.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetAudioRouteTask implements Runnable {
    private final BRTCAdapter adapter;
    private final Constant.BRTCAudioRouteMode mode;

    public SetAudioRouteTask(BRTCAdapter adapter, Constant.BRTCAudioRouteMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.engine.setAudioRoute(mode);
    }
}
