package app.rtc;

/**
 * Forwards the flag to the engine's enableLocalAudio when run.
 */
public class SetAudioCaptureTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean enable;

    public SetAudioCaptureTask(BRTCAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.engine.enableLocalAudio(enable);
    }
}
