/*
 * Keeps a reference to the video encoder config, not a copy, so changes to it before a queued task
 * runs reach setVideoEncoderConfiguration.
 */
package app.rtc;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public class SetVideoConfigTask implements Runnable {
    private final BRTCAdapter adapter;
    private final BRTCSendVideoConfig videoConfig;

    public SetVideoConfigTask(BRTCAdapter adapter, BRTCSendVideoConfig videoConfig) {
        this.adapter = adapter;
        this.videoConfig = videoConfig;
    }

    @Override
    public void run() {
        adapter.engine.setVideoEncoderConfiguration(videoConfig);
    }
}
