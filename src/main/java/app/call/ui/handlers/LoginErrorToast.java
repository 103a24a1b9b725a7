/*
 * Shows a long toast in the login activity with the given message minus its final character.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class LoginErrorToast
        implements Runnable {

    public final LoginActivity activity;

    public final String message;

    public LoginErrorToast(LoginActivity loginActivity, String string) {
        this.activity = loginActivity;
        this.message = string;
    }

    @Override
    public final void run() {
        // Example: "abc0" displays as "abc". An empty message makes substring(0, -1) throw.
        Toast.makeText(
                activity,
                message.substring(0, message.length() - 1),
                Toast.LENGTH_LONG).show();
    }
}
