package com.ss.tarang.potluck.potluckUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error a form set on the field once the user types in it.
 */
public class addListenerOnTextChange implements TextWatcher {

    private EditText mEditText;

    public addListenerOnTextChange(Context context, EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mEditText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
