package app.rtc;

/**
 * Calls stopAllRemoteViews once the engine exists.
 */
class StopRemoteViewsTask implements Runnable {
    private final BRTCAdapter adapter;

    StopRemoteViewsTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.stopAllRemoteViews();
    }
}
