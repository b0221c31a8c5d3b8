package com.obvovik.news.libs.activity.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher with empty callbacks for the EditText it watches; subclasses override what they need.
 */
public class SimpleTextWatcher implements TextWatcher {
    protected final EditText editText;

    public SimpleTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
