package app.rtc;

/**
 * Forwards the flag to the engine's setLocalViewMirror when run.
 */
public class SetLocalViewMirrorTask implements Runnable {
    private final BRTCAdapter adapter;
    private final boolean enable;

    public SetLocalViewMirrorTask(BRTCAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        // The engine is read from the adapter only when run; the flag is forwarded as given.
        adapter.engine.setLocalViewMirror(enable);
    }
}
