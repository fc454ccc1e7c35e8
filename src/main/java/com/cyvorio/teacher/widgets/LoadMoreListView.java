/*
 * Extends ListView with one non-selectable footer that holds two hidden hint rows, a loading hint
 * and a no-more hint, and listens to its own scrolling. When a scroll reaches the last row and the
 * number of data rows differs from the count at the last notice, it calls the last-item listener
 * once. The caller then loads the next page and switches the hints with setFootVisible or
 * setMakeWorkViewVisible. Showing either hint hides the other.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

/**
 * 可加载更多的列表：滚动到最后一项时通知加载下一页；
 * 底部有“正在加载”（setFootVisible）和“没有更多”（setMakeWorkViewVisible）两个提示。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener;
    private TextView mLoadingView;
    private TextView mNoMoreView;
    /** 上次通知时的条目数：同一批数据只通知一次 */
    private int mNotifiedCount = -1;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        mLoadingView = newFooterText(context, "正在加载...");
        mNoMoreView = newFooterText(context, "没有更多了");
        footer.addView(mLoadingView);
        footer.addView(mNoMoreView);
        mLoadingView.setVisibility(View.GONE);
        mNoMoreView.setVisibility(View.GONE);
        // The footer is not selectable, so taps on the hints are not list clicks. It counts in
        // getFooterViewsCount, which onScroll subtracts to get the data rows.
        addFooterView(footer, null, false);
        // This registers the view as its own scroll listener, which onScroll needs in order to
        // run.
        super.setOnScrollListener(this);
    }

    private TextView newFooterText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.color_878787));
        // 12 dp in pixels, for example 36 px at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }

    /**
     * 显示/隐藏“正在加载”底部
     */
    public void setFootVisible(boolean visible) {
        mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mNoMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示/隐藏“没有更多”底部（最后一页之后显示）
     */
    public void setMakeWorkViewVisible(boolean visible) {
        mNoMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 data rows, no header and the one footer give a totalItemCount of 21 and a
        // dataCount of 20.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // This goes on only when the visible range reaches the footer, for example first 12 plus 9
        // visible rows equals 21. An empty list never notifies.
        if (dataCount <= 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        // Further scrolls over the same data are ignored. After a page of 20 more rows the
        // dataCount is 40, so reaching the end notifies again. The count is stored even when no
        // listener is set.
        if (dataCount != mNotifiedCount) {
            mNotifiedCount = dataCount;
            if (mLastItemVisibleListener != null) {
                mLastItemVisibleListener.onLastItemVisible();
            }
        }
    }
}
