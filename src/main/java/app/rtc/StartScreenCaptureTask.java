/*
 * Holds the video and screen-share configs until the adapter's engine exists, then starts screen
 * capture with both.
 */
package app.rtc;

import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public class StartScreenCaptureTask implements Runnable {
    private final BRTCAdapter adapter;
    private final BRTCSendVideoConfig videoConfig;
    private final BRTCScreenShareConfig screenConfig;

    public StartScreenCaptureTask(BRTCAdapter adapter, BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig screenConfig) {
        this.adapter = adapter;
        this.videoConfig = videoConfig;
        this.screenConfig = screenConfig;
    }

    @Override
    public void run() {
        // Both configs are kept by reference, so changes made to them before a queued task runs
        // are what the engine receives.
        adapter.engine.startScreenCapture(videoConfig, screenConfig);
    }
}
