package app.rtc;

/**
 * Calls the engine's stopScreenCapture once the engine exists.
 */
public class StopScreenCaptureTask implements Runnable {
    private final BRTCAdapter adapter;

    public StopScreenCaptureTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.stopScreenCapture();
    }
}
