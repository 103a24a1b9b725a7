/*
 * On a long press, builds and shows a list dialog offering the three environments test, beta and
 * release. EnvSwitchListener handles the chosen item and receives the same activity, editor and
 * array.
 */
package app.call.ui.handlers;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.jaltavia.brtc_android_demo.activity.MainActivity;

public final class EnvSwitchLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public EnvSwitchLongClickListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public boolean onLongClick(View v) {
        final MainActivity a = activity;
        final SharedPreferences.Editor e = editor;
        final String[] env = {"test", "beta", "release"};
        // The dialog is stored in activity.dialog, replacing any earlier one held there.
        a.dialog = new AlertDialog.Builder(a)
                .setTitle("切换环境")
                .setItems(env, new EnvSwitchListener(a, e, env))
                .create();
        a.dialog.show();
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
