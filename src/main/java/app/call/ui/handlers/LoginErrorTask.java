/*
 * Shows a server reply as a long toast after stripping its final character, the status flag that
 * CaptchaImageCallback tests before posting this task.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：登录错误任务
说明：用于显示错误信息

 */
public final class LoginErrorTask implements Runnable {

    // 目标LoginActivity对象，用于显示Toast
    public final LoginActivity activity;
    /**
     * Raw reply including the trailing flag; it must hold at least one character.
     */
    public final String message;

    @Override
    public final void run() {
        // 去掉末位标志后显示
        Toast.makeText(activity, message.substring(0, message.length() - 1), Toast.LENGTH_LONG).show();
    }

    // 构造函数，传入LoginActivity对象
    public LoginErrorTask(LoginActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
