package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that never measures taller than its maximum height (setMaxHight, in px; 0 means no
 * limit). Inside a ScrollView it otherwise shows all its rows.
 */
public class MaxHightListView extends ListView {

    private int maxHight;

    public MaxHightListView(Context context) {
        super(context);
    }

    public MaxHightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHight(int maxHight) {
        this.maxHight = maxHight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All rows are measured (a ListView in a ScrollView otherwise shows one row), then capped.
        int limit = maxHight > 0 ? maxHight : Integer.MAX_VALUE >> 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
    }
}
