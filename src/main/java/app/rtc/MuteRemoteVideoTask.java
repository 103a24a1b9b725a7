/*
 * Captures a user id and mute flag so muteRemoteVideo can be replayed on the adapter's engine once
 * it exists, in call order.
 */
package app.rtc;

public class MuteRemoteVideoTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final boolean mute;

    public MuteRemoteVideoTask(BRTCAdapter adapter, int userId, boolean mute) {
        this.adapter = adapter;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.muteRemoteVideo(userId, mute);
    }
}
