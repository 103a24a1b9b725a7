/*
 * Holds the log path, part count and level given to setLogOutput and hands them to the engine in
 * that same order; the constructor takes size before level, unlike the field order.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetLogFileTask implements Runnable {
    private final BRTCAdapter adapter;
    private final String logPath;
    private final Constant.BRTCLogLevel level;
    private final int size;

    public SetLogFileTask(BRTCAdapter adapter, String logPath, int size, Constant.BRTCLogLevel level) {
        this.adapter = adapter;
        this.logPath = logPath;
        this.size = size;
        this.level = level;
    }

    @Override
    public void run() {
        adapter.engine.setLogOutput(logPath, size, level);
    }
}
