package app.rtc;

/**
 * Calls the engine's pauseScreenCapture once the engine exists.
 */
public class PauseScreenCaptureTask implements Runnable {
    private final BRTCAdapter adapter;

    public PauseScreenCaptureTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // The engine is read from the adapter at run time, not at construction.
        adapter.engine.pauseScreenCapture();
    }
}
