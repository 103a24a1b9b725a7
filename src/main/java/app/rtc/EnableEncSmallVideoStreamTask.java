package app.rtc;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * The constructor takes the flag first, and run passes the flag and config to the engine's
 * enableEncSmallVideoStream in that order.
 */
public class EnableEncSmallVideoStreamTask implements Runnable {
    private final BRTCAdapter adapter;
    private final BRTCSendVideoConfig videoConfig;
    private final boolean enable;

    public EnableEncSmallVideoStreamTask(BRTCAdapter adapter, boolean enable, BRTCSendVideoConfig videoConfig) {
        this.adapter = adapter;
        this.enable = enable;
        this.videoConfig = videoConfig;

    }

    @Override
    public void run() {
        // adapter.engine is read at run time, and videoConfig is passed as the reference that was
        // stored.
        adapter.engine.enableEncSmallVideoStream(enable, videoConfig);
    }
}
