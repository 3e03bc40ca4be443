/*
 * Strips every character except ASCII letters, digits and the CJK range U+4E00 to U+9FA5 from an
 * EditText after each change.
 */
package com.velnetor.tools.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only Chinese characters, letters and digits in the field.
 */
public class LimitInputTextWatcher implements TextWatcher {
    private static final String NOT_ALLOWED = "[^a-zA-Z0-9\u4E00-\u9FA5]";
    private final EditText editText;

    public LimitInputTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        String cleaned = text.replaceAll(NOT_ALLOWED, "");
        // setText fires this watcher again, but the text is already clean by then, so this check
        // ends the loop. For example, "a b!中" becomes "ab中", with the cursor moved to its end.
        if (!cleaned.equals(text)) {
            editText.setText(cleaned);
            editText.setSelection(cleaned.length());
        }
    }
}
