/*
 * Adapts TextWatcher to a single callback: each change passes the current text to onTextUpdated as
 * a String.
 */
package com.norvario.core.base;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class QuickTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Receives the entire current text, not only the changed part.
     */
    public abstract void onTextUpdated(String string);

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextUpdated(s.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
