/*
 * Defers snapshotVideo: the listener reaches the engine only when the task runs, so a snapshot
 * requested before the engine exists waits in the adapter's queue.
 */
package app.rtc;

import org.jaltavia.sdk.IBRTCEventHandler;

public class TakeSnapshotTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final IBRTCEventHandler.BRTCSnapShotListener listener;

    public TakeSnapshotTask(BRTCAdapter adapter, int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        this.adapter = adapter;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        adapter.engine.snapshotVideo(userId, listener);
    }
}
