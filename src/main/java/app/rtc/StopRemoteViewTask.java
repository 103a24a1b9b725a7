package app.rtc;

/**
 * Passes the stored volume to the engine's setCaptureVolume when run.
 */
public class StopRemoteViewTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int volume;

    public StopRemoteViewTask(BRTCAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        adapter.engine.stopRemoteView(volume);
    }
}
