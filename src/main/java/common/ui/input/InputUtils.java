package common.ui.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Binds the input rows of the join and start screens: a clear icon that shows while its field has
 * text and empties it on a tap, and a button enabled only while both fields are filled.
 */
public class InputUtils {

    public static void bindClearButton(final EditText editText, final View clearButton) {
        // Sets the initial state from the current text, because the watcher only fires on later
        // changes.
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.INVISIBLE : View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the button.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the button's space, so the field does not shift as it shows and
                // hides.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public static void bindJoinButton(final EditText first, final EditText second, final View button, Context context) {
        button.setEnabled(!TextUtils.isEmpty(first.getText()) && !TextUtils.isEmpty(second.getText()));
        // One watcher serves both fields and reads both, because s is only the field that changed.
        SimpleWatcher watcher = new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!TextUtils.isEmpty(first.getText()) && !TextUtils.isEmpty(second.getText()));
            }
        };
        first.addTextChangedListener(watcher);
        second.addTextChangedListener(watcher);
    }

    /**
     * Leaves only afterTextChanged for the subclasses to write.
     */
    abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
