package app.rtc;

/**
 * Passes the stored value to the engine's setAudioCaptureVolume once the engine exists.
 */
public class SetAudioCaptureVolumeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int volume;

    public SetAudioCaptureVolumeTask(BRTCAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        // The value is passed through as given. Any range limit is up to the engine.
        adapter.engine.setAudioCaptureVolume(volume);
    }
}
