/*
 * Handles a pick in the resolution list dialog. It splits the chosen "W*H" option into width and
 * height, shows it, saves both under their keys and closes the dialog.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class ResolutionDialogListener
            implements DialogInterface.OnClickListener {

        public final SettingActivity activity;
        public final String[] options;

        public ResolutionDialogListener(SettingActivity activity, String[] options) {
            this.activity = activity;
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final SettingActivity a = activity;
            final String[] options = this.options;
            // "1280*720" gives width 1280 and height 720; the asterisk is escaped because split
            // takes a regex. An option without two integer parts throws before anything is saved.
            a.resolutionWidth = Integer.parseInt(options[which].split("\\*")[0]);
            a.resolutionHeight = Integer.parseInt(options[which].split("\\*")[1]);
            a.resolutionText.setText(options[which]);
            a.prefsEditor.putInt("resolution_width", a.resolutionWidth);
            a.prefsEditor.putInt("resolution_height", a.resolutionHeight);
            a.prefsEditor.commit();
            a.resolutionDialog.dismiss();
        }
}
