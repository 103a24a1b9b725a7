/*
 * Keeps a reference to the audio config, not a copy, so changes made to it before a queued task
 * runs reach setAudioEncoderConfiguration.
 */
package app.rtc;

import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;

public class SendAudioConfigTask implements Runnable {
    private final BRTCAdapter adapter;
    private final BRTCSendAudioConfig config;

    public SendAudioConfigTask(BRTCAdapter adapter, BRTCSendAudioConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    public void run() {
        adapter.engine.setAudioEncoderConfiguration(config);
    }
}
