/*
 * Records a user id as the activity's big-view uid, logs it and shows that id divided by ten in
 * both big-view name labels, packaged as a Runnable that carries the activity and uid.
 */
package app.call.ui.handlers;

import android.util.Log;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

/**
 * View状态更新
 */
public final class BigUidUpdater
        implements Runnable {

    public final CallingActivity activity;

    public final int uid;

    public BigUidUpdater(CallingActivity callingActivity, int uidValue) {
        this.activity = callingActivity;
        this.uid = uidValue;
    }

    @Override
    public final void run() {
        CallingActivity ctx = this.activity;
        int uidValue = this.uid;
        Log.d("Debug", "CallingActivity.setBigUid(): [userId] " + uidValue);
        ctx.bigUid = uidValue;
        // Integer division drops the last digit: uid 12345 shows as "1234". The "" + prefix turns
        // the int into text, and both labels get the same value.
        ctx.bigUsernameText.setText("" + ctx.bigUid / 10);
        ctx.noStreamBigNameText.setText("" + ctx.bigUid / 10);
    }
}
