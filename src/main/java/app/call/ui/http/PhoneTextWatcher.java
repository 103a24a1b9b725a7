/*
 * Runs after each edit of the phone field and drives two controls from one test. The verify text
 * view is enabled and given verifyChose or verifyClose, and the shared login button follows
 * whether the number is complete and the code field is non-empty.
 */
package app.call.ui.http;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Watches the phone field: a whole phone number (PHONE_LENGTH digits) enables "get code", and
 * with a code typed as well, the login button.
 */
public class PhoneTextWatcher extends LoginTextWatcher {

    public static final int PHONE_LENGTH = 11;

    private final TextView verifyText;
    private final Drawable verifyChose;
    private final EditText passwordInput;
    private final Drawable verifyClose;

    public PhoneTextWatcher(TextView verifyText, Drawable verifyChose, EditText passwordInput, Button loginButton,
                            Drawable clickable, Drawable verifyClose, Drawable unClickable) {
        super(loginButton, clickable, unClickable);
        this.verifyText = verifyText;
        this.verifyChose = verifyChose;
        this.passwordInput = passwordInput;
        this.verifyClose = verifyClose;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An exact length test, so 10 or 12 characters both count as incomplete and turn both
        // controls off.
        boolean phoneComplete = s.length() == PHONE_LENGTH;
        verifyText.setEnabled(phoneComplete);
        verifyText.setBackground(phoneComplete ? verifyChose : verifyClose);
        setLoginEnabled(phoneComplete && passwordInput.length() > 0);
    }
}
