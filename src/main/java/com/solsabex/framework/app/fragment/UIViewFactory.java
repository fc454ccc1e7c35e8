/*
 * Each method builds one widget for the given page; FragmentConfig supplies a default
 * implementation, and UIFragmentHelper calls these lazily and keeps the results.
 */
package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 创建页面标题栏、空白页和加载页的工厂，由应用通过FragmentConfig设置
 */
public interface UIViewFactory {

    TitleBar buildTitleBar(BaseUIFragment<?> target);

    EmptyView buildEmptyView(BaseUIFragment<?> target);

    LoadingView buildLoadingView(BaseUIFragment<?> target);
}
