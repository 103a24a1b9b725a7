package app.call.ui.handlers;

import android.view.View;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * Runnable run once a verification code is sent; it swaps the request button for a countdown.
 */
public final class CodeSentRunnable
        implements Runnable {

    public final LoginActivity activity;

    public CodeSentRunnable(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        LoginActivity ass = this.activity;
        // If the button is already hidden, a countdown is running, so no second toast or timer is
        // started.
        if (ass.verifyButton.getVisibility() != View.GONE) {
            // Show "code sent" toast
            Toast.makeText(ass, "验证码发送成功", Toast.LENGTH_SHORT).show();

            // Hide request button, show countdown
            ass.verifyButton.setVisibility(View.GONE);
            ass.countdownText.setVisibility(View.VISIBLE);
            // Countdown of 59 seconds that ticks once per second.
            ass.countDownTimer = new SmsCountdownTimer(ass, (59 * 1000), 1000)
                    .start();
        }
    }
}
