/*
 * Carries a mute flag until the adapter's engine exists, then applies it through the engine's
 * muteLocalAudio.
 */
package app.rtc;

public class MuteLocalAudioTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    public MuteLocalAudioTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.muteLocalAudio(mute);
    }
}
