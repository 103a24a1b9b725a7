package app.rtc;

/**
 * Forwards the stored volume to the engine's setAudioPlayVolume when run.
 */
public class SetRemoteAudioVolumeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int volume;

    public SetRemoteAudioVolumeTask(BRTCAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        adapter.engine.enableAudioVolumeEvaluation(volume);
    }
}
