/*
 * Handles a pick in the frame-rate list dialog. The chosen option string is parsed into
 * activity.fps, shown in fpsText, saved under "fps", and the dialog is closed.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class FpsDialogListener
            implements DialogInterface.OnClickListener {

        public final SettingActivity activity;
        public final String[] options;

        public FpsDialogListener(SettingActivity activity, String[] options) {
            this.activity = activity;
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final SettingActivity a = activity;
            final String[] options = this.options;
            // which indexes the options array passed in. Each option must be a plain integer
            // string such as "15", or parseInt throws before anything is shown or saved.
            a.fps = Integer.parseInt(options[which]);
            a.fpsText.setText(options[which]);
            a.prefsEditor.putInt("fps", a.fps);
            a.prefsEditor.commit();
            a.fpsDialog.dismiss();
        }
}
