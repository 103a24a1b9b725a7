/*
 * Stores the requested system volume type and applies it through the engine's setSystemVolumeType
 * once runOrQueue or the enterRoom drain runs the task.
 */
package app.rtc;

import org.jaltavia.sdk.Constant;

public class SetSystemVolumeTypeTask implements Runnable {
    private final BRTCAdapter adapter;
    private final Constant.BRTCSystemVolumeType type;

    public SetSystemVolumeTypeTask(BRTCAdapter adapter, Constant.BRTCSystemVolumeType type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void run() {
        adapter.engine.setSystemVolumeType(type);
    }
}
