/*
 * Receives each edit of the input once; the calls caused by the input inserting its own separators
 * are not passed on.
 */
package cn.quatarex.library.Widget.XEdit;

import android.text.Editable;

/**
 * Hears the text of an {@link XEditTextInput} change; afterTextChanged sees the text with its
 * separators already in place.
 */
public interface OnXTextChangeListener {

    void beforeTextChanged(CharSequence s, int start, int count, int after);

    void onTextChanged(CharSequence s, int start, int before, int count);

    void afterTextChanged(Editable s);
}
