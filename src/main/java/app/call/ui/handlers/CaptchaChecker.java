/*
 * Listens for completed captcha input. It builds a JSON body from the activity's phone and the
 * typed captcha, then posts it to the captcha check endpoint through the activity. The reply goes
 * to a CaptchaCheckHandler that holds this checker.
 */
package app.call.ui.handlers;

import app.call.ui.http.LoginHelper.CaptchaInputListener;

import com.google.gson.JsonObject;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：图形验证码校验
说明：图形验证码输入完成后，把手机号和验证码发给服务器校验，结果交给CaptchaCheckHandler

 */
public class CaptchaChecker implements CaptchaInputListener {


    /**
     * 目标Activity对象
     */
    public final LoginActivity activity;

    // 构造函数，传入Activity对象
    public CaptchaChecker(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInputComplete(String captcha) {
        JsonObject captchaObject = new JsonObject();
        captchaObject.addProperty("phone", activity.phone);
        captchaObject.addProperty("captcha", captcha);
        activity.postRequest(captchaObject, "/api/auth/service/captcha/check", new CaptchaCheckHandler(this));
    }

}
