/*
 * Dialog button handler that leaves the calling screen. It runs the activity's back-press handling
 * and then dismisses exitDialog, whatever button index is passed.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class CallExitDialogListener implements DialogInterface.OnClickListener {

    public final CallingActivity activity;

    public CallExitDialogListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
        activity.exitDialog.dismiss();
    }
}
