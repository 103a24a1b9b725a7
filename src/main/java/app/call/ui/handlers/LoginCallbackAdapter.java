package app.call.ui.handlers;

import app.call.ui.http.LoginHelper.LoginListener;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/*
内容：用户登录回调适配器

 */
public class LoginCallbackAdapter implements LoginListener {


    /**
     * 目标Activity对象
     */
    public final LoginActivity activity;

    // 构造函数，传入Activity对象
    public LoginCallbackAdapter(LoginActivity activity) {
        // Only stores the activity; this adapter adds no login handling of its own.
        this.activity = activity;
    }

}
