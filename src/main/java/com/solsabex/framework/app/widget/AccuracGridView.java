/*
 * Measures the grid with all of its rows, whatever height the parent offers.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度按全部行计算的GridView，可放在ScrollView里
 */
public class AccuracGridView extends GridView {

    public AccuracGridView(Context context) {
        super(context);
    }

    public AccuracGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccuracGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds beside its two mode bits,
        // so AT_MOST with it lets the grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
