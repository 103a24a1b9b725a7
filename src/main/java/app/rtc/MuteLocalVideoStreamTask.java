package app.rtc;

/**
 * Forwards the flag to the engine's muteAllRemoteVideo when run.
 */
public class MuteLocalVideoStreamTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean enable;

    public MuteLocalVideoStreamTask(BRTCAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.engine.muteAllRemoteVideo(enable);
    }
}
