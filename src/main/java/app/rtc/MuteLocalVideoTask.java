/*
 * Carries a mute flag until the adapter's engine exists, then applies it through the engine's
 * muteLocalVideo.
 */
package app.rtc;

public class MuteLocalVideoTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    public MuteLocalVideoTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.muteLocalVideo(mute);
    }
}
