/*
 * Deferred leaveRoom call; runOrQueue runs it once the adapter's engine exists.
 */
package app.rtc;

public class LeaveRoomTask implements Runnable {
    private final BRTCAdapter adapter;

    public LeaveRoomTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.leaveRoom();
    }
}
