/*
 * Runnable that shows a long toast with a fixed message on the activity held by the given
 * CaptchaChecker.
 */
package app.call.ui.handlers;

import android.widget.Toast;

public final class ImageVerifyFailToast implements Runnable {

    public final CaptchaChecker imageVerifier;

    public ImageVerifyFailToast(CaptchaChecker imageVerifier) {
        this.imageVerifier = imageVerifier;
    }

    @Override
    public void run() {
        Toast.makeText(imageVerifier.activity, "图形验证失败", Toast.LENGTH_LONG).show();
    }
}
