package app.rtc;

/**
 * Calls the engine's startLocalPreview once the engine exists.
 */
class StopScreenCaptureTask implements Runnable {
    private final BRTCAdapter adapter;

    StopScreenCaptureTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.startLocalPreview();
    }
}
