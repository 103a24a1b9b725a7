/*
 * After a code is sent, shows a toast, swaps the request button for the countdown text and starts
 * a SmsCountdownTimer held by the activity.
 */
package app.call.ui.handlers;

import android.view.View;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class CodeSentRunnable
        implements Runnable {

    public final LoginActivity activity;

    public CodeSentRunnable(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        // When the button is already GONE nothing runs, so a repeated run creates no second toast
        // or timer.
        if (activity.verifyButton.getVisibility() != View.GONE) {
            // Show "code sent" toast
            Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT).show();

            // Hide request button, show countdown
            activity.verifyButton.setVisibility(View.GONE);
            activity.countdownText.setVisibility(View.VISIBLE);
            // 59 * 1000 gives 59000 ms in total with a 1000 ms tick; the timer that start()
            // returns is kept in countDownTimer.
            activity.countDownTimer = new SmsCountdownTimer(activity, (59 * 1000), 1000)
                    .start();
        }
    }
}
