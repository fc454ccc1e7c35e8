package com.solsabex.coretext.utils;

/**
 * State of one blank of a page: its text and text colour (-1 = not set).
 */
public class PageEntry {

    private String text;
    private int color = -1;
    private boolean checked = false;

    public PageEntry() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isChecked() {
        return checked;
    }
}
