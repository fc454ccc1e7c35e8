package com.solsabex.coretext.render;

import android.graphics.Rect;
import android.view.View;

/**
 * Bridge from blocks to the view hosting the page: blocks ask for a new layout or a redraw
 * through it, the view attaches itself.
 */
public class Invalidator {

    private View view;

    public Invalidator() {
    }

    /**
     * Binds the hosting view; null detaches it, after which requests are dropped.
     */
    public void attach(View view) {
        this.view = view;
    }

    /**
     * Content changed (e.g. a blank's text), so sizes may change: lay out and draw again.
     */
    public void invalidate() {
        if (view != null) {
            view.requestLayout();
            view.postInvalidate();
        }
    }

    /**
     * Redraws the given area of the page, or all of it when the rect is null.
     */
    public void invalidate(Rect rect) {
        if (view == null) {
            return;
        }
        if (rect == null) {
            view.postInvalidate();
        } else {
            int dx = view.getPaddingLeft();
            int dy = view.getPaddingTop();
            view.postInvalidate(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy);
        }
    }
}
