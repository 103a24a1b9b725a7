package app.call.ui.handlers;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler.ErrorNoticeTask;

/**
 * Runnable that triggers back navigation on the activity reached through an error notice.
 */
public final class BackPressRunnable
        implements Runnable {

    public final ErrorNoticeTask target;

    public BackPressRunnable(ErrorNoticeTask errorNotice) {
        this.target = errorNotice;
    }

    @Override
    public final void run() {
        this.target.roomEventHandler.activity.onBackPressed();
    }
}
