/*
 * Captures a remote user id and render mode so setRemoteRenderMode can run on the adapter's engine
 * after it is created, in the order the calls were made.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetRemoteRenderModeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final Constant.BRTCVideoRenderMode mode;

    public SetRemoteRenderModeTask(BRTCAdapter adapter, int userId, Constant.BRTCVideoRenderMode mode) {
        this.adapter = adapter;
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.engine.setRemoteRenderMode(userId, mode);
    }
}
