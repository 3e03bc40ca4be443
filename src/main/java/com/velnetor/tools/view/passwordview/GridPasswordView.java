/*
 * Wraps a single numeric password EditText in a LinearLayout, capped at six digits. Each change is
 * reported to a listener, and a finish event is added when the text reaches six digits. Callers
 * read, clear or reach the inner field through accessors.
 */
package com.velnetor.tools.view.passwordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 6-digit password input; onInputFinish fires when the sixth digit is typed.
 */
public class GridPasswordView extends LinearLayout {
    private static final int PASSWORD_LENGTH = 6;
    private final EditText editText;
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps input at six digits, so a paste of "12345678" keeps "123456".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener, changes are ignored; a listener set later hears only the
                // changes made after it.
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onTextChanged(psw);
                // This fires each time a change leaves the length at six, so deleting one digit
                // and typing it again reports a finish a second time.
                if (psw.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(psw);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getPassWord() {
        return editText.getText().toString();
    }

    public void clearPassword() {
        // This runs the watcher, so a listener gets onTextChanged with an empty string.
        editText.setText("");
    }
}
