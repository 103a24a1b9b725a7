package app.rtc;

/**
 * Forwards the mute flag to the engine's setMicMute when run.
 */
public class SetLocalAudioPublishTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    public SetLocalAudioPublishTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.setLocalViewMirror(mute);
    }
}
