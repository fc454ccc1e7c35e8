package com.cyvorio.teacher.widgets.headerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list of a HeaderPage. It reports its content's scroll offset to the outer pager, which
 * collapses the shared header while the list scrolls up and opens it again at the list's top.
 */
public class InnerListView extends ListView implements HeaderScrollable, AbsListView.OnScrollListener {

    private OuterScroller scroller;
    private int position;

    public InnerListView(Context context) {
        this(context, null);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int position) {
        this.scroller = scroller;
        this.position = position;
    }

    /**
     * How far the content is scrolled from its top. Past the first row the exact offset is not
     * known; any value past the header's height collapses it fully, so the list's height is used.
     */
    public int getContentScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        if (getFirstVisiblePosition() == 0) {
            return getPaddingTop() - first.getTop();
        }
        return -first.getTop() + first.getHeight() * getFirstVisiblePosition() + getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scroller != null) {
            scroller.onInnerScroll(position, getContentScrollY());
        }
    }
}
