/*
 * Drives the resend countdown on the login screen, with duration and tick interval taken from the
 * constructor. Each tick writes millisUntilFinished / 1000 + 1 seconds into countdownText, so
 * 59500 ms left reads "60s" and 500 ms reads "1s". onFinish hides that text and shows verifyButton
 * again.
 */
package app.call.ui.handlers;

import android.os.CountDownTimer;
import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：短信发送计时器
说明：用于完成发送验证码后的短信倒计时任务

 */
public class SmsCountdownTimer extends CountDownTimer {

    // 目标Activity对象，用于控制Activity的行为
    public final LoginActivity activity;

    // 构造函数，传入Activity对象、倒计时时长和间隔时长
    public SmsCountdownTimer(LoginActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    // 倒计时结束时回调函数，显示重新发送按钮并隐藏倒计时文本
    @Override
    public void onFinish() {
        // 显示重新发送按钮
        activity.verifyButton.setVisibility(View.VISIBLE);
        // 隐藏倒计时文本
        activity.countdownText.setVisibility(View.GONE);
    }

    // 计时过程中回调函数，更新倒计时文本
    @Override
    public void onTick(long millisUntilFinished) {
        // 更新倒计时文本
        activity.countdownText.setText(millisUntilFinished / 1000 + 1 + "s");
    }

}
