package app.call.ui.handlers;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler.ShareBackHandler;

/**
 * Runnable that triggers back navigation on the activity reached through a share-back handler.
 */
public final class BackPressRunnable
        implements Runnable {

    public final ShareBackHandler target;

    public BackPressRunnable(ShareBackHandler shareBackHandler) {
        this.target = shareBackHandler;
    }

    @Override
    public final void run() {
        this.target.roomEventHandler.activity.onBackPressed();
    }
}
