/*
 * On a click, asks the login activity to reset its inputs with false, the opposite argument to the
 * one CaptchaPassedTask passes after a passed check.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * View onClick事件
 */
public final class CaptchaBackClickListener
        implements View.OnClickListener {

    public final LoginActivity activity;

    public CaptchaBackClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.resetInputs(false);
    }
}
