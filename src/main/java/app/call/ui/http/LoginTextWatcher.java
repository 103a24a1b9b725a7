package app.call.ui.http;

import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * What the phone and code fields' watchers share: the login button, enabled and drawn clickable
 * only while login can go ahead.
 */
abstract class LoginTextWatcher implements TextWatcher {

    private final Button loginButton;
    private final Drawable clickable;
    private final Drawable unClickable;

    LoginTextWatcher(Button loginButton, Drawable clickable, Drawable unClickable) {
        this.loginButton = loginButton;
        this.clickable = clickable;
        this.unClickable = unClickable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Only afterTextChanged matters to subclasses. The other two callbacks stay empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The enabled state and the background always change together, so the button never looks
     * clickable while it is disabled.
     */
    void setLoginEnabled(boolean canLogin) {
        loginButton.setEnabled(canLogin);
        loginButton.setBackground(canLogin ? clickable : unClickable);
    }
}
