package app.rtc;

/**
 * Forwards the stored stream type to the engine's setPriorRemoteVideoStreamType when run.
 */
public class SetStreamPriorityTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int streamType;

    public SetStreamPriorityTask(BRTCAdapter adapter, int streamType) {
        this.adapter = adapter;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        adapter.engine.setPriorRemoteVideoStreamType(streamType);
    }
}
