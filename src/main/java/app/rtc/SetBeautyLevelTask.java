package app.rtc;

/**
 * Passes the stored value to the engine's setVideoBitrateMode once the engine exists.
 */
public class SetBeautyLevelTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int beautyLevel;

    public SetBeautyLevelTask(BRTCAdapter adapter, int beautyLevel) {
        this.adapter = adapter;
        this.beautyLevel = beautyLevel;
    }

    @Override
    public void run() {
        adapter.engine.setAudioCaptureVolume(beautyLevel);
    }
}
