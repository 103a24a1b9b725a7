package app.call.ui.http;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

/**
 * Watches the code field: the login button is enabled once the phone number is whole and a code
 * is typed.
 */
public class PasswordTextWatcher extends LoginTextWatcher {

    private final EditText phoneInput;

    public PasswordTextWatcher(EditText phoneInput, Button loginButton, Drawable clickable, Drawable unClickable) {
        super(loginButton, clickable, unClickable);
        this.phoneInput = phoneInput;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The phone length is checked here as well, because editing the code field does not run
        // the phone watcher. For example, 10 digits plus a code keeps login off.
        setLoginEnabled(phoneInput.length() == PhoneTextWatcher.PHONE_LENGTH && s.length() > 0);
    }
}
