package app.rtc;

/**
 * Forwards the flag to the engine's muteAllRemoteAudio when run.
 */
public class SetSpeakerphoneTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean mute;

    public SetSpeakerphoneTask(BRTCAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.engine.setVideoEncoderMirror(mute);
    }
}
