package app.rtc;

/**
 * Forwards the flag to the engine's muteAllRemoteVideo when run.
 */
public class MuteAllRemoteVideoTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    public MuteAllRemoteVideoTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        // The engine is read from the adapter only when the task runs, not when it is built.
        adapter.engine.muteAllRemoteVideo(mute);
    }
}
