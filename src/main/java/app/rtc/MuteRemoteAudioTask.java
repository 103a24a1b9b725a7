/*
 * Captures a user id and mute flag so muteRemoteAudio can be replayed on the adapter's engine once
 * it exists, in call order.
 */
package app.rtc;

public class MuteRemoteAudioTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final boolean mute;

    public MuteRemoteAudioTask(BRTCAdapter adapter, int userId, boolean mute) {
        this.adapter = adapter;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.muteRemoteAudio(userId, mute);
    }
}
