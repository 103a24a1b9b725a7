/*
 * Routes a captcha check result by its last character. A "0" flag toasts the message and requests
 * a new captcha; a "200" body with any other flag runs CaptchaPassedTask; anything else shows the
 * failure toast and requests a new captcha.
 */
package app.call.ui.handlers;

import app.http.AppConfig;

/**
 * Handles a result string whose last character is a status flag.
 */
public final class CaptchaCheckHandler
        implements AppConfig.ResultCallback {

    public final CaptchaChecker loginFlow;

    public CaptchaCheckHandler(CaptchaChecker loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onResult(Object response) {
        final CaptchaChecker loginFlow = this.loginFlow;
        final String result = ((String) response);
        // Example: "2001" has flag "1" and body "200", so it passes; "2000" takes this first
        // branch despite its 200 body.
        if (result.substring(result.length() - 1).equals("0")) {
            // Only the toast goes through runOnUiThread; requestCaptcha is called directly on the
            // current thread.
            loginFlow.activity.runOnUiThread(new LoginToastRunnable(loginFlow, result));
            loginFlow.activity.requestCaptcha();
        } else if (result.substring(0, result.length() - 1).equals("200")) {
            loginFlow.activity.runOnUiThread(new CaptchaPassedTask(loginFlow));
        } else {
            loginFlow.activity.runOnUiThread(new ImageVerifyFailToast(loginFlow));
            loginFlow.activity.requestCaptcha();
        }
    }
}
