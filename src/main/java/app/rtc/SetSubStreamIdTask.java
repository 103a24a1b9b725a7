package app.rtc;

/**
 * Forwards the stored signature to the engine's setUserSig when run.
 */
public class SetSubStreamIdTask implements Runnable {
    private final BRTCAdapter adapter;
    private final String userSig;

    public SetSubStreamIdTask(BRTCAdapter adapter, String userSig) {
        this.adapter = adapter;
        this.userSig = userSig;
    }

    @Override
    public void run() {
        adapter.engine.renewToken(userSig);
    }
}
