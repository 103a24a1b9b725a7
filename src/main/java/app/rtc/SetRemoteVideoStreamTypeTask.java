/*
 * Captures a remote user id and stream type and passes both to the engine's
 * setRemoteVideoStreamType when run, which may be deferred until enterRoom creates the engine.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetRemoteVideoStreamTypeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final Constant.BRTCVideoStreamType type;

    public SetRemoteVideoStreamTypeTask(BRTCAdapter adapter, int userId, Constant.BRTCVideoStreamType type) {
        this.adapter = adapter;
        this.userId = userId;
        this.type = type;
    }

    @Override
    public void run() {
        adapter.engine.setRemoteVideoStreamType(userId, type);
    }
}
