/*
 * Displays a long toast in the login activity, with the given text shortened by one trailing
 * character, such as a status flag.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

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
        // substring(0, length - 1) keeps all but the last character: "ok1" becomes "ok". An empty
        // message throws.
        Toast.makeText(
                activity,
                message.substring(0, message.length() - 1),
                Toast.LENGTH_LONG)
                .show();
    }
}
