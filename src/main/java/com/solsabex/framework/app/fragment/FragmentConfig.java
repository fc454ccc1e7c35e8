/*
 * Holds one process-wide instance that decides which UIViewFactory builds a page's title bar,
 * empty view and loading view. An app may install its own factory with setWidgetFactory; until it
 * does, or after it passes null, getWidgetFactory returns a built-in factory that creates the
 * framework's own widgets with the page's activity as context and links each one back to the page.
 */
package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 页面的全局配置
 */
public class FragmentConfig {

    private static final FragmentConfig INSTANCE = new FragmentConfig();

    /** 未设置工厂时使用的框架默认控件 */
    private static final UIViewFactory DEFAULT_FACTORY = new UIViewFactory() {
        @Override
        public TitleBar buildTitleBar(BaseUIFragment<?> target) {
            TitleBar titleBar = new TitleBar(target.getActivity());
            titleBar.setBaseUIFragment(target);
            return titleBar;
        }

        @Override
        public EmptyView buildEmptyView(BaseUIFragment<?> target) {
            EmptyView emptyView = new EmptyView(target.getActivity());
            emptyView.setBaseUIFragment(target);
            return emptyView;
        }

        @Override
        public LoadingView buildLoadingView(BaseUIFragment<?> target) {
            LoadingView loadingView = new LoadingView(target.getActivity());
            loadingView.setBaseUIFragment(target);
            return loadingView;
        }
    };

    private UIViewFactory widgetFactory;

    public static FragmentConfig getInstance() {
        return INSTANCE;
    }

    public void setWidgetFactory(UIViewFactory factory) {
        this.widgetFactory = factory;
    }

    public UIViewFactory getWidgetFactory() {
        // A null factory falls back to the default, so callers never receive null.
        return widgetFactory != null ? widgetFactory : DEFAULT_FACTORY;
    }
}
