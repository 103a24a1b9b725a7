package app.rtc;

/**
 * Forwards the stored token to the engine's renewToken when run.
 */
public class RenewTokenTask implements Runnable {
    private final BRTCAdapter adapter;
    private final String token;

    public RenewTokenTask(BRTCAdapter adapter, String token) {
        this.adapter = adapter;
        this.token = token;
    }

    @Override
    public void run() {
        // The token is passed unchanged. The engine is read only when the task runs.
        adapter.engine.renewToken(token);
    }
}
