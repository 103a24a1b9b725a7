/*
 * Dialog button handler for CallingActivity that only dismisses its exitDialog and changes nothing
 * else; the index of the pressed button is ignored.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class CallDialogDismissListener implements DialogInterface.OnClickListener {

    public final CallingActivity activity;

    public CallDialogDismissListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitDialog.dismiss();
    }
}
