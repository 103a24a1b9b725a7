/*
 * Dialog button handler for CallingNvMActivity that only dismisses its exitDialog; the pressed
 * button index is ignored and nothing else is changed.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final CallingNvMActivity activity;

    public DismissDialogListener(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitDialog.dismiss();
    }
}
