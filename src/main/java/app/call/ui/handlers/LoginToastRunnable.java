/*
 * Shows a long toast of a message without its last character, using the activity reached through a
 * CaptchaChecker; CaptchaCheckHandler posts it for results flagged "0".
 */
package app.call.ui.handlers;

import android.widget.Toast;

public final class LoginToastRunnable
        implements Runnable {

    public final CaptchaChecker loginFlow;

    public final String message;

    public LoginToastRunnable(CaptchaChecker loginFlow, String string) {
        this.loginFlow = loginFlow;
        this.message = string;
    }

    @Override
    public final void run() {
        Toast.makeText(this.loginFlow.activity,
                this.message.substring(0, this.message.length() - 1),
                Toast.LENGTH_LONG)
                .show();
    }
}
