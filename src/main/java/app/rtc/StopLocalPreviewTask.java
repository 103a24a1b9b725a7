/*
 * Deferred stopLocalPreview call, run through runOrQueue once the adapter's engine exists.
 */
package app.rtc;

public class StopLocalPreviewTask implements Runnable {
    private final BRTCAdapter adapter;

    public StopLocalPreviewTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.stopLocalPreview();
    }
}
