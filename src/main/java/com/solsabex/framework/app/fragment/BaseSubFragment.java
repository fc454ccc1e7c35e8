/*
 * Sub-page fragment that navigates through a NavigationStack obtained from the service named
 * "navigate_svs". A child is attached with this page's Activity and with this page as parent
 * before it is pushed, and a page registers with the stack once its sliding panel settles. Every
 * stack access first runs the prepareNavigation hook, and a missing stack turns the call into a
 * no-op.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.view.View;

import com.solsabex.framework.service.navigate.NavigationStack;

/**
 * 子页面
 *
 */
public class BaseSubFragment extends HSlidingBackFragment {

    private Activity activity;
    private BaseSubFragment parent;

    public BaseSubFragment attach(Activity activity, BaseSubFragment parent) {
        this.activity = activity;
        this.parent = parent;
        // Returns itself so attach can be chained.
        return this;
    }

    public void navigateTo(BaseSubFragment subFragment) {
        prepareNavigation();
        NavigationStack stack = (NavigationStack) getService(
                "navigate_svs");

        if (stack != null) {
            // The child is attached only when a stack exists, which gives it an Activity for its
            // own service lookups.
            subFragment.attach(this.activity, this);
            stack.push(subFragment);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onPanelSettled(View contentView) {
        // Registration happens before the superclass handles the settle.
        registerNavigation();
        super.onPanelSettled(contentView);
    }

    @Override
    public void onPanelSlide(View contentView, float slideOffset) {
        super.onPanelSlide(contentView, slideOffset);
    }

    public void popBackStack() {
        prepareNavigation();
        NavigationStack stack = (NavigationStack) getService(
                "navigate_svs");
        if (stack != null) {
            stack.pop();
        }
    }

    // Hook run before every navigation call; does nothing by default.
    protected void prepareNavigation() {
    }

    public void registerNavigation() {
        prepareNavigation();
        NavigationStack stack = (NavigationStack) getService(
                "navigate_svs");
        if (stack != null) {
            stack.register(this);
        }
    }

    @Override
    public Object getService(String name) {
        Object service = super.getService(name);
        // The Activity stored by attach is the fallback when the inherited lookup, which depends
        // on getActivity, finds nothing.
        if (service == null && activity != null) {
            service = activity.getSystemService(name);
        }
        return service;
    }

}
