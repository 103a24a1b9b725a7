package app.rtc;

/**
 * Calls the engine's stopLocalVideo once the engine exists.
 */
public class StopLocalViewTask implements Runnable {
    private final BRTCAdapter adapter;

    public StopLocalViewTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.stopScreenCapture();
    }
}
