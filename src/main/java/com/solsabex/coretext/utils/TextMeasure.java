package com.solsabex.coretext.utils;

import android.graphics.Paint;

/**
 * Measures text with a paint; one shared instance.
 */
public class TextMeasure {

    private static TextMeasure instance;

    private TextMeasure() {
    }

    public static synchronized TextMeasure getInstance() {
        if (instance == null) {
            instance = new TextMeasure();
        }
        return instance;
    }

    /**
     * Width of the text drawn with the paint; 0 for null or empty text.
     */
    public float measureText(Paint paint, String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        return paint.measureText(text);
    }

    /**
     * Height of one line of the paint's font, from ascent to descent, rounded up.
     */
    public int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
