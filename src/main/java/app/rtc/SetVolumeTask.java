package app.rtc;

/**
 * Passes the stored value to the engine's setAudioPlayoutVolume when run.
 */
public class SetVolumeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int volume;

    public SetVolumeTask(BRTCAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        adapter.engine.setAudioPlayoutVolume(volume);
    }
}
