/*
 * Deferred switchCamera call; each queued instance calls it once after the engine is created.
 */
package app.rtc;

public class SwitchCameraTask implements Runnable {
    private final BRTCAdapter adapter;

    public SwitchCameraTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.switchCamera();
    }
}
