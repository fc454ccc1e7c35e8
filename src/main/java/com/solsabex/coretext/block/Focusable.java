package com.solsabex.coretext.block;

/**
 * Something on a page that can take the input focus.
 */
public interface Focusable {

    void setFocus(boolean focused);

    boolean isFocus();

    boolean isSelected();
}
