package app.rtc;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * Passes the user id and canvas to the engine's startRemoteView when run.
 */
public class StartRemoteViewTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final BRTCCanvas canvas;

    public StartRemoteViewTask(BRTCAdapter adapter, int userId, BRTCCanvas canvas) {
        this.adapter = adapter;
        this.userId = userId;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        adapter.engine.startRemoteView(userId, canvas);
    }
}
