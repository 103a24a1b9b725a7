/*
 * Stores a log level and applies it through the engine's setLogLevel once the adapter's engine
 * exists.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetLogLevelTask implements Runnable {
    private final BRTCAdapter adapter;
    private final Constant.BRTCLogLevel level;

    public SetLogLevelTask(BRTCAdapter adapter, Constant.BRTCLogLevel level) {
        this.adapter = adapter;
        this.level = level;
    }

    @Override
    public void run() {
        adapter.engine.setLogLevel(level);
    }
}
