package app.rtc;

/**
 * Passes the stored user id to the engine's stopRemoteView when run.
 */
public class StopRemoteViewTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;

    public StopRemoteViewTask(BRTCAdapter adapter, int userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public void run() {
        adapter.engine.stopRemoteView(userId);
    }
}
