/*
 * Switches the login screen into captcha mode. It inserts the saved captcha view into picLayout,
 * then locks the phone and password inputs, the send-code control and the login button.
 * SmsCodeCallback posts it on the UI thread when the code request answers with 2002.
 */
package app.call.ui.handlers;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：禁用登录按钮任务
说明：封装禁用登录按钮逻辑，主要包括添加图片布局、禁用手机号和密码输入框、禁用发送按钮以及禁用登录按钮

*/
public final class DisableLoginButtonsTask implements Runnable {

    // 引用LoginActivity实例
    public final LoginActivity activity;

    // 实现Runnable接口的run方法，当线程开始执行时会被调用
    @Override
    public final void run() {
        // 将验证码视图添加到图片布局中
        LinearLayout linearLayout = activity.picLayout;
        // 获取保存的视图实例
        View capthchaView = activity.captchaView;
        // 添加视图
        linearLayout.addView(capthchaView);

        // 禁用手机号输入框
        EditText phoneEditText = activity.phoneInput;
        phoneEditText.setEnabled(false);

        // 禁用密码输入框
        EditText passwordEditText = activity.passwordInput;
        passwordEditText.setEnabled(false);

        // 禁用发送验证码按钮
        TextView verifyButton = activity.verifyButton;
        // The send-code control is a TextView, so it is blocked with setClickable(false) rather
        // than setEnabled.
        verifyButton.setClickable(false);

        // 禁用登录按钮
        Button loginButton = activity.loginButton;
        loginButton.setEnabled(false);
    }

    // 构造函数，用于初始化LoginActivity实例
    public DisableLoginButtonsTask(LoginActivity activity) {
        this.activity = activity;
    }
}
