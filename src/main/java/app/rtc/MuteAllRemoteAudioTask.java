package app.rtc;

/**
 * Forwards the mute flag to the engine's muteAllRemoteAudio when run.
 */
public class MuteAllRemoteAudioTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    public MuteAllRemoteAudioTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        // The engine is read from the adapter only when the task runs, not when it is built.
        adapter.engine.muteAllRemoteAudio(mute);
    }
}
