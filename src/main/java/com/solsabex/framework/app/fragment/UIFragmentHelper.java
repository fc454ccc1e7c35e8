/*
 * Builds a page's title bar, empty view and loading view on first request, then keeps returning
 * the same object. Each one is made by whatever factory FragmentConfig returns at that moment, so
 * installing a factory later leaves widgets that are already built untouched.
 */
package com.solsabex.framework.app.fragment;

import android.content.Context;
import android.content.res.Configuration;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 页面辅助类：持有页面的标题栏、空白页和加载页（由FragmentConfig中的UIViewFactory创建）
 */
public class UIFragmentHelper {

    private final BaseUIFragment<?> fragment;
    private TitleBar titleBar;
    private EmptyView emptyView;
    private LoadingView loadingView;

    public UIFragmentHelper(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getFragment() {
        return fragment;
    }

    public TitleBar getTitleBar() {
        // A factory returning null makes the next call build again.
        if (titleBar == null) {
            titleBar = FragmentConfig.getInstance().getWidgetFactory().buildTitleBar(fragment);
        }
        return titleBar;
    }

    public EmptyView getEmptyView() {
        if (emptyView == null) {
            emptyView = FragmentConfig.getInstance().getWidgetFactory().buildEmptyView(fragment);
        }
        return emptyView;
    }

    public LoadingView getLoadingView() {
        if (loadingView == null) {
            loadingView = FragmentConfig.getInstance().getWidgetFactory().buildLoadingView(fragment);
        }
        return loadingView;
    }

    /**
     * 是否平板（屏幕尺寸为large及以上）
     */
    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout; large and xlarge pass, while small and normal
        // fail.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
