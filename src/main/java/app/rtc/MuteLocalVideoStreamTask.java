package app.rtc;

/**
 * Forwards the flag to the engine's setAutoRotate when run.
 */
class MuteLocalVideoStreamTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean enable;

    MuteLocalVideoStreamTask(BRTCAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.engine.setAutoRotate(enable);
    }
}
