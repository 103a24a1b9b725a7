package app.rtc;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

/**
 * Holds the user id, canvas and stream type until the engine exists, then passes them to the
 * engine's updateRemoteView.
 */
public class UpdateRemoteViewTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int userId;
    private final BRTCCanvas canvas;
    private final Constant.BRTCVideoStreamType streamType;

    public UpdateRemoteViewTask(BRTCAdapter adapter, int userId, BRTCCanvas canvas, Constant.BRTCVideoStreamType streamType) {
        this.adapter = adapter;
        this.userId = userId;
        this.canvas = canvas;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        adapter.engine.updateRemoteView(userId, canvas, streamType);
    }
}
