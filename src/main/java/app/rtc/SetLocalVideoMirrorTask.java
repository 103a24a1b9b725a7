package app.rtc;

/**
 * Forwards the flag to the engine's enableFaceDetection when run.
 */
public class SetLocalVideoMirrorTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean enable;

    public SetLocalVideoMirrorTask(BRTCAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.engine.muteAllRemoteAudio(enable);
    }
}
