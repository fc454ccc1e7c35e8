package com.solsabex.coretext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views that show coretext pages.
 */
public abstract class CYPageView extends View {

    /**
     * Index of the focused blank, shared by all pages (one input at a time).
     */
    public static int focusIndex = 0;

    public CYPageView(Context context) {
        super(context);
    }

    public CYPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
