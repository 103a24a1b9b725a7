package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * Shows a flagged message as a long toast; the final character is the status flag and is dropped,
 * so an empty string would throw.
 */
public final class LoginToastShower
        implements Runnable {

    public final LoginActivity activity;

    public final String message;

    public LoginToastShower(LoginActivity loginActivity, String string) {
        this.activity = loginActivity;
        this.message = string;
    }

    @Override
    public final void run() {
        LoginActivity ass = this.activity;
        String string = this.message;
        Toast.makeText(
                ass,
                string.substring(0, string.length() - 1),
                Toast.LENGTH_LONG)
                .show();
    }
}
