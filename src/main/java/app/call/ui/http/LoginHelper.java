package app.call.ui.http;

/**
 * Listener types of the login screen.
 */
public final class LoginHelper {

    /** Told when the user has typed the whole captcha into a CaptchaView. */
    public interface CaptchaInputListener {
        /**
         * When CaptchaView calls this, captcha holds exactly CaptchaView.CAPTCHA_LENGTH
         * characters.
         */
        void onInputComplete(String captcha);
    }
}
