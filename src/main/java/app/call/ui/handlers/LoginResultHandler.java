/*
 * Turns the raw login reply into a UI action. A trailing "0", or the exact string "20021", posts
 * LoginErrorToast with the whole reply. Any other reply posts LoginSuccessTask with the flag
 * stripped off as the token.
 */
package app.call.ui.handlers;

import app.http.AppConfig;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：登录结果处理回调函数
说明：对登录结果进行处理，根据结果末位标志显示错误信息或执行登录成功操作

 */
public final class LoginResultHandler implements AppConfig.ResultCallback {

    /**
     * 目标LoginActivity对象
     */
    public final LoginActivity activity;

    @Override
    public final void onResult(Object result) {
        String response = (String) result;
        // 末位为"0"表示失败，"20021"（code 2002）也不是登录成功，否则去掉末位标志后即为token
        if (response.substring(response.length() - 1).equals("0") || response.equals("20021")) {
            activity.runOnUiThread(new LoginErrorToast(activity, response));
        } else {
            // For example, "abc1" yields the token "abc".
            String token = response.substring(0, response.length() - 1);
            activity.runOnUiThread(new LoginSuccessTask(activity, token));
        }
    }

    // 构造函数，传入LoginActivity对象
    public LoginResultHandler(LoginActivity activity) {
        this.activity = activity;
    }
}
