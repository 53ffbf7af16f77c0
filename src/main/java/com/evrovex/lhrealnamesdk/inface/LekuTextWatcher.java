/*
 * Lets a text watcher override only onTextChanged by giving the other two callbacks empty bodies.
 */
package com.evrovex.lhrealnamesdk.inface;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class LekuTextWatcher implements TextWatcher {

    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
