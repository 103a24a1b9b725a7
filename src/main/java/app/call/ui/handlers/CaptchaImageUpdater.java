/*
 * Clears the captcha answer field, focuses it and shows a new captcha bitmap in the login
 * activity's picture view.
 */
package app.call.ui.handlers;

import android.graphics.Bitmap;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class CaptchaImageUpdater
        implements Runnable {

    public final LoginActivity activity;

    public final Bitmap picture;

    public CaptchaImageUpdater(LoginActivity loginActivity,
                               Bitmap bitmap) {
        this.activity = loginActivity;
        this.picture = bitmap;
    }

    @Override
    public final void run() {
        activity.captchaView.getEditText().requestFocus();
        // Emptying the field before the image changes keeps text typed for the previous picture
        // from staying next to the new one.
        activity.captchaView.getEditText().setText("");
        activity.captchaView.getPictureView().setImageBitmap(picture);
    }
}
