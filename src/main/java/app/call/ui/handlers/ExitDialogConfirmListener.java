/*
 * Dialog button handler for CallingNvMActivity that runs its back-press handling and then
 * dismisses exitDialog, in that order, ignoring which button was pressed.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public final class ExitDialogConfirmListener implements DialogInterface.OnClickListener {

        public final CallingNvMActivity activity;

        public ExitDialogConfirmListener(CallingNvMActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.onBackPressed();
            activity.exitDialog.dismiss();
        }
}
