/*
 * Stores a local render mode and applies it through the engine's setLocalRenderMode once the
 * adapter's engine exists, keeping call order with other queued tasks.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetLocalRenderModeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final Constant.BRTCVideoRenderMode mode;

    public SetLocalRenderModeTask(BRTCAdapter adapter, Constant.BRTCVideoRenderMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.engine.setLocalRenderMode(mode);
    }
}
