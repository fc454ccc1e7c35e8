/*
 * A white overlay that covers a page with a centered spinner and a text. It starts hidden, and
 * showLoading makes it visible and raises it above its siblings. It also holds a page fragment
 * reference that callers can set and read.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 盖在页面内容上的加载提示
 */
public class LoadingView extends FrameLayout {

    protected TextView textView;
    private BaseUIFragment<?> fragment;

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the overlay are consumed and do not reach the views under it.
        setClickable(true);
        // Hidden until a show method is called.
        setVisibility(GONE);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setText("加载中...");
        panel.addView(textView);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        // bringToFront moves this view to the end of its parent's child order, so it draws over
        // sibling views added after it.
        bringToFront();
    }
}
