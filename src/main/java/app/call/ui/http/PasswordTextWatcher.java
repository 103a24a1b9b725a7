package app.call.ui.http;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Watches the code field: the login button is enabled once the phone number is whole and a code
 * is typed.
 */
public class PasswordTextWatcher implements TextWatcher {

    private final EditText phoneInput;
    private final Button loginButton;
    private final Drawable clickable;
    private final Drawable unClickable;

    public PasswordTextWatcher(EditText phoneInput, Button loginButton, Drawable clickable, Drawable unClickable) {
        this.phoneInput = phoneInput;
        this.loginButton = loginButton;
        this.clickable = clickable;
        this.unClickable = unClickable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean canLogin = phoneInput.length() == PhoneTextWatcher.PHONE_LENGTH && s.length() > 0;
        loginButton.setEnabled(canLogin);
        loginButton.setBackground(canLogin ? clickable : unClickable);
    }
}
