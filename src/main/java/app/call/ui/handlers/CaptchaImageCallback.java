/*
 * Handles the raw string reply of a captcha image request. A reply ending in "0" is shown through
 * LoginErrorTask; any other reply is decoded from Base64 into a Bitmap and handed to
 * CaptchaImageUpdater. Both outcomes are posted with runOnUiThread so the view work runs on the UI
 * thread.
 */
package app.call.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.http.AppConfig;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * 内容：验证码图片回调类
 * 说明：用于处理验证码图片请求结果反馈
 */
public final class CaptchaImageCallback implements AppConfig.ResultCallback {

    /**
     * 验证码请求结果反馈的目标Activity
     */
    public final LoginActivity activity;

    /**
     * 构造函数，传入目标Activity
     *
     * @param activity 目标Activity
     */
    public CaptchaImageCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * 处理验证码请求结果反馈
     *
     * @param result 请求结果
     */
    @Override
    public final void onResult(Object result) {
        String response = (String) result;
        if (response.substring(response.length() - 1).equals("0")) {
            activity.runOnUiThread(new LoginErrorTask(activity, response));
        } else {
            // 跳过22个字符的前缀并去掉末位标志，剩余部分为Base64编码的图片
            byte[] bytes = Base64.decode(response.substring(22, response.length() - 1), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a supported image, and that null
            // is passed on as is.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            activity.runOnUiThread(new CaptchaImageUpdater(activity, bitmap));
        }
    }
}
