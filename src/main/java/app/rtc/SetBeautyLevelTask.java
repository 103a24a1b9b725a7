package app.rtc;

/**
 * Passes the stored value to the engine's setVideoBitrateMode once the engine exists.
 */
class SetBeautyLevelTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int beautyLevel;

    SetBeautyLevelTask(BRTCAdapter adapter, int beautyLevel) {
        this.adapter = adapter;
        this.beautyLevel = beautyLevel;
    }

    @Override
    public void run() {
        adapter.engine.setVideoBitrateMode(beautyLevel);
    }
}
