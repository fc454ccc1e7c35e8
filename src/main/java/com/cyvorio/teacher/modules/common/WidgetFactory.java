/*
 * Supplies the app's own title bar, empty view and loading view to the framework's fragment UI.
 * Each builder creates its widget on the fragment's current activity, then hands the widget the
 * fragment itself before returning it, so the widget can reach back to the fragment.
 */
package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.UIViewFactory;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

public class WidgetFactory implements UIViewFactory {

    @Override
    public TitleBar buildTitleBar(BaseUIFragment<?> target) {
        com.cyvorio.teacher.widgets.CommonTitleBar titleBar = new com.cyvorio.teacher.widgets.CommonTitleBar(target.getActivity());
        titleBar.setBaseUIFragment(target);
        return titleBar;
    }

    @Override
    public EmptyView buildEmptyView(BaseUIFragment<?> target) {
        com.cyvorio.teacher.widgets.CommonEmptyView emptyView = new com.cyvorio.teacher.widgets.CommonEmptyView(target.getActivity());
        emptyView.setBaseUIFragment(target);
        return emptyView;
    }

    @Override
    public LoadingView buildLoadingView(BaseUIFragment<?> target) {
        com.cyvorio.teacher.widgets.CommonLoadingView loadingView = new com.cyvorio.teacher.widgets.CommonLoadingView(target.getActivity());
        loadingView.setBaseUIFragment(target);
        return loadingView;
    }

}
