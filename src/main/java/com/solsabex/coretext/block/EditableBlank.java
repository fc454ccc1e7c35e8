package com.solsabex.coretext.block;

/**
 * An input blank inside laid-out text. Its text and colour are kept in the page config under its
 * index, so blanks of one index share them.
 */
public interface EditableBlank extends Focusable {

    int getIndex();

    String getText();

    void setText(String text);

    boolean isChecked();

    void setColor(int color);

    boolean isHighlighted();

    void setHighlighted(boolean highlighted);

    String getPlaceholder();

    /**
     * Whether the user may focus the blank and type into it.
     */
    void setEditable(boolean editable);
}
