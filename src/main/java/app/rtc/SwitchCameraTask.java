package app.rtc;

/**
 * Calls the engine's switchCamera once the engine exists.
 */
class SwitchCameraTask implements Runnable {
    private final BRTCAdapter adapter;

    SwitchCameraTask(BRTCAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.engine.switchCamera();
    }
}
