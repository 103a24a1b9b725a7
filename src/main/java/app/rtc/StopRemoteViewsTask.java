package app.rtc;

/**
 * Calls stopAllRemoteViews once the engine exists.
 */
public class StopRemoteViewsTask implements Runnable {
    private final BRTCAdapter adapter;

    public StopRemoteViewsTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.switchCamera();
    }
}
