package app.rtc;

/**
 * Forwards the mute flag to the engine's muteLocalVideo when run.
 */
class MuteLocalVideoTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    MuteLocalVideoTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.muteLocalVideo(mute);
    }
}
