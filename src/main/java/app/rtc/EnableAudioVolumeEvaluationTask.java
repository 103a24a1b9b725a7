package app.rtc;

/**
 * Forwards the stored interval to the engine's enableAudioVolumeEvaluation when run.
 */
public class EnableAudioVolumeEvaluationTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int interval;

    public EnableAudioVolumeEvaluationTask(BRTCAdapter adapter, int interval) {
        this.adapter = adapter;
        this.interval = interval;
    }

    @Override
    public void run() {
        // adapter.engine is read when the task runs, so whichever engine is in place at that
        // moment gets the call.
        adapter.engine.enableAudioVolumeEvaluation(interval);
    }
}
