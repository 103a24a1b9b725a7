package org.jaltavia.brtc_android_demo.activity;

/**
 * Leaving the call: closes the screens that ActivityCollector holds.
 */
public class ExitHelper extends ActivityCollector {

    public static void exitApp() {
        finishAll();
    }
}
