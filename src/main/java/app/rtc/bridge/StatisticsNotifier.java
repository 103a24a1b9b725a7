/*
 * Delivers one statistics snapshot to the engine's event dispatcher as a posted task, and skips
 * delivery if no dispatcher is set when it runs.
 */
package app.rtc.bridge;

import org.jaltavia.sdk.model.output.BRTCStatistics;

public class StatisticsNotifier implements Runnable {
    public final BrtcEngine owner;
    public final BRTCStatistics statistics;

    public StatisticsNotifier(BrtcEngine owner, BRTCStatistics statistics) {
        this.owner = owner;
        this.statistics = statistics;
    }

    @Override
    public void run() {
        if (owner.eventDispatcher != null) {
            owner.eventDispatcher.onStatistics(statistics);
        }
    }
}
