package app.rtc;

/**
 * Calls the engine's stopLocalPreview once the engine exists.
 */
class StopLocalPreviewTask implements Runnable {
    private final BRTCAdapter adapter;

    StopLocalPreviewTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.stopLocalPreview();
    }
}
