package app.call.ui.handlers;

/**
 * Runnable run after a successful login check; it resets the login inputs with the flag set to
 * true.
 */
public final class CaptchaPassedTask
        implements Runnable {

    public final LoginCallbackAdapter loginFlow;

    public CaptchaPassedTask(LoginCallbackAdapter loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void run() {
        this.loginFlow.activity.resetInputs(true);
    }
}
