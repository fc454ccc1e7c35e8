/*
 * A holder, never instantiated, for the listener interface that list widgets call when their last
 * row becomes visible.
 */
package com.cyvorio.teacher.widgets.pulltorefresh;

/**
 * 下拉刷新控件的公共部分：列表滚动到最后一项时的回调。
 * 下拉刷新本身由 SwipeRefreshLayout 完成，这里只保留各列表共用的“到底”接口。
 */
public final class PullToRefreshBase {

    private PullToRefreshBase() {
    }

    /**
     * 列表的最后一项出现在屏幕上时回调，用于加载下一页
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
