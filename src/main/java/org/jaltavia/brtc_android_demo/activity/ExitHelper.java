package org.jaltavia.brtc_android_demo.activity;

/**
 * Leaving the call: closes the screens that ActivityCollector holds.
 */
public class ExitHelper {

    public static void exitApp() {
        // Only finishes the collected screens; nothing else is stopped here.
        ActivityCollector.finishAll();
    }
}
