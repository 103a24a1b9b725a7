package app.rtc;

/**
 * Forwards the stored frame rate to the engine's setFrameRate when run.
 */
public class SetStreamPriorityTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int frameRate;

    public SetStreamPriorityTask(BRTCAdapter adapter, int frameRate) {
        this.adapter = adapter;
        this.frameRate = frameRate;
    }

    @Override
    public void run() {
        adapter.engine.setPriorRemoteVideoStreamType(frameRate);
    }
}
