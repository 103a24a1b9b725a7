/*
 * Builds the captcha step from the view_captcha layout and reports what the user types. A text
 * watcher on the field calls the input-complete listener whenever an edit leaves exactly
 * CAPTCHA_LENGTH characters. The back icon and picture are only handed out through getters, so the
 * caller wires their clicks and loads the image. The listener is read at each such edit, so the
 * one set last is the one told.
 */
package app.call.ui.http;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.jaltavia.brtc_android_demo.test.R;

/**
 * The captcha step of the login screen: a back icon, the captcha picture and the field for its
 * text. The listener is told once the field holds CAPTCHA_LENGTH characters.
 */
public class CaptchaView extends LinearLayout {

    public static final int CAPTCHA_LENGTH = 4;

    private final ImageView backIcon;
    private final ImageView pictureView;
    private final EditText editText;
    private LoginHelper.CaptchaInputListener inputCompleteListener;

    public CaptchaView(Context context) {
        super(context);
        // Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
        // views, so the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.view_captcha, this, true);
        backIcon = findViewById(R.id.iv_back);
        pictureView = findViewById(R.id.iv_pic);
        editText = findViewById(R.id.et_captcha);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Equality, not a minimum: typing a fourth character fires the listener, a fifth
                // (length 5) does not, and deleting back to four fires it again.
                if (s.length() == CAPTCHA_LENGTH) {
                    inputCompleteListener.onInputComplete(s.toString());
                }
            }
        });
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ImageView getPictureView() {
        return pictureView;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputCompleteListener(LoginHelper.CaptchaInputListener listener) {
        inputCompleteListener = listener;
    }
}
