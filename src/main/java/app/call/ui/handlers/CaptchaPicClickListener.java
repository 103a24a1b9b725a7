/*
 * Lets the user tap the captcha image to fetch a new one: each click calls requestCaptcha on the
 * held LoginActivity, which makes the request itself.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：验证码图片点击监听器
说明：用于请求验证码

*/
public final class CaptchaPicClickListener implements View.OnClickListener {
    
    // 引用LoginActivity实例
    public final LoginActivity activity;

    // 当验证码图片被点击时，会执行该方法
    @Override
    public final void onClick(View view) {
        // 调用LoginActivity的请求验证码接口方法
        this.activity.requestCaptcha();
    }

    // 构造方法，用于初始化LoginActivity实例
    public CaptchaPicClickListener(LoginActivity activity) {
        this.activity = activity;
    }
}
