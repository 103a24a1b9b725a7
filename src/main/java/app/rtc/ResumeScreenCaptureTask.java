package app.rtc;

/**
 * Calls the engine's resumeScreenCapture once the engine exists.
 */
public class ResumeScreenCaptureTask implements Runnable {
    private final BRTCAdapter adapter;

    public ResumeScreenCaptureTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // The engine is read from the adapter at run time, not at construction.
        adapter.engine.resumeScreenCapture();
    }
}
