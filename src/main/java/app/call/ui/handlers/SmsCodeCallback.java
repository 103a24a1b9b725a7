/*
 * Routes the reply to an SMS code request. A trailing "0" posts LoginErrorToast and code 200 posts
 * CodeSentRunnable. Code 2002 switches to captcha mode through DisableLoginButtonsTask and
 * requests a captcha image. Any other code shows nothing.
 */
package app.call.ui.handlers;

import app.http.AppConfig;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：短信验证码请求回调
说明：处理发送验证码请求的服务器响应，执行后续操作

 */
public final class SmsCodeCallback implements AppConfig.ResultCallback {

    // 目标LoginActivity引用
    public final LoginActivity activity;

    @Override
    public final void onResult(Object result) {
        String response = (String) result;
        if (response.substring(response.length() - 1).equals("0")) {
            activity.runOnUiThread(new LoginErrorToast(activity, response));
        } else {
            // 去掉末位标志后为响应码
            String code = response.substring(0, response.length() - 1);
            if (code.equals("200")) {
                activity.runOnUiThread(new CodeSentRunnable(activity));
            } else if (code.equals("2002")) {
                activity.runOnUiThread(new DisableLoginButtonsTask(activity));
                activity.requestCaptcha();
            }
        }
        // smsSending is reset on every path, including errors and unknown codes.
        activity.smsSending = false;
    }

    // 构造函数，初始化目标LoginActivity
    public SmsCodeCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
