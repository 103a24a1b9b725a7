/*
 * Resets the login inputs with true; CaptchaCheckHandler posts this when a result body reads
 * "200".
 */
package app.call.ui.handlers;

public final class CaptchaPassedTask
        implements Runnable {

    public final CaptchaChecker loginFlow;

    public CaptchaPassedTask(CaptchaChecker loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void run() {
        this.loginFlow.activity.resetInputs(true);
    }
}
