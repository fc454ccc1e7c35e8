/*
 * Grid that listens to its own scrolling and calls the listener when the last item comes into
 * view, at most once for each item count.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 可加载更多的网格：最后一行出现时通知加载下一页（同一批数据只通知一次）
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * -1 matches no real count, so the first time the end becomes visible always notifies.
     */
    private int mNotifiedCount = -1;

    public LoadMoreGridView(Context context) {
        this(context, null);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid listens to itself; another call to setOnScrollListener would replace this
        // listener.
        super.setOnScrollListener(this);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 20 items with first visible 12 and 8 visible reach 20, so the check passes.
        // The listener is notified and 20 is stored; later scrolls skip until the count changes,
        // for example to 40.
        if (totalItemCount <= 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        if (totalItemCount != mNotifiedCount) {
            mNotifiedCount = totalItemCount;
            if (mLastItemVisibleListener != null) {
                mLastItemVisibleListener.onLastItemVisible();
            }
        }
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
