package app.call.ui.http;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Watches the phone field: a whole phone number (PHONE_LENGTH digits) enables "get code", and
 * with a code typed as well, the login button.
 */
public class PhoneTextWatcher implements TextWatcher {

    public static final int PHONE_LENGTH = 11;

    private final TextView verifyText;
    private final Drawable verifyChose;
    private final EditText passwordInput;
    private final Button loginButton;
    private final Drawable clickable;
    private final Drawable verifyClose;
    private final Drawable unClickable;

    public PhoneTextWatcher(TextView verifyText, Drawable verifyChose, EditText passwordInput, Button loginButton,
                            Drawable clickable, Drawable verifyClose, Drawable unClickable) {
        this.verifyText = verifyText;
        this.verifyChose = verifyChose;
        this.passwordInput = passwordInput;
        this.loginButton = loginButton;
        this.clickable = clickable;
        this.verifyClose = verifyClose;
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
        boolean phoneComplete = s.length() == PHONE_LENGTH;
        verifyText.setEnabled(phoneComplete);
        verifyText.setBackground(phoneComplete ? verifyChose : verifyClose);
        boolean canLogin = phoneComplete && passwordInput.length() > 0;
        loginButton.setEnabled(canLogin);
        loginButton.setBackground(canLogin ? clickable : unClickable);
    }
}
