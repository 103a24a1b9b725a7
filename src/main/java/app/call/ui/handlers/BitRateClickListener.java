/*
 * Reads the settings screen's bit-rate field on click. It stores the number both in the activity
 * and in its preferences under "bit_rate".
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class BitRateClickListener implements View.OnClickListener {

        public final SettingActivity activity;

        public BitRateClickListener(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Empty or non-numeric text is not saved.
            try {
                // On empty or non-numeric text the assignment never completes, so activity.bitRate
                // keeps its earlier value.
                activity.bitRate = Integer.parseInt(activity.bitRateEdit.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // This is reached only after a successful parse, so the saved value always equals the
            // field just set.
            activity.prefsEditor.putInt("bit_rate", activity.bitRate);
            activity.prefsEditor.commit();
        }
}
