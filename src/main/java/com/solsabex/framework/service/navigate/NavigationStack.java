/*
 * Tracks a stack of fragments in one container. The pages list runs bottom to top, and each method
 * changes the list and a single fragment transaction committed with state loss allowed. push
 * covers and hides the top, pop removes the top and shows the page below, popAll returns to the
 * root, removeHistory drops all pages under the top, and register adopts fragments added
 * elsewhere. The list changes at once while commits run later.
 */
package com.solsabex.framework.service.navigate;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solsabex.framework.app.fragment.BaseSubFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈（服务名 "navigate_svs"）：每个页面加到Activity的同一个容器里，新页面盖在旧页面之上，
 * 旧页面隐藏；返回时移除栈顶页面并重新显示下面的页面。
 */
public class NavigationStack {

    private final FragmentActivity activity;
    private final int containerId;
    private final List<BaseSubFragment> pages = new ArrayList<BaseSubFragment>();

    public NavigationStack(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * 显示新页面
     */
    public void push(BaseSubFragment fragment) {
        // A null page or one already on the stack is ignored.
        if (fragment == null || pages.contains(fragment)) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        BaseSubFragment top = getTop();
        // The tag is the class name plus the stack position before adding, e.g. "…MyPage#0" for
        // the first page.
        ft.add(containerId, fragment, fragment.getClass().getName() + "#" + pages.size());
        // Only the old top needs hiding; the pages under it were hidden when they were covered.
        if (top != null) {
            ft.hide(top);
        }
        pages.add(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 关闭栈顶页面
     */
    public void pop() {
        if (pages.isEmpty()) {
            return;
        }
        BaseSubFragment top = pages.remove(pages.size() - 1);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(top);
        BaseSubFragment below = getTop();
        if (below != null) {
            ft.show(below);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 关闭根页面之上的所有页面
     */
    public void popAll() {
        if (pages.size() <= 1) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        while (pages.size() > 1) {
            // Pages are removed from the top down in the same transaction, and then the root is
            // shown.
            ft.remove(pages.remove(pages.size() - 1));
        }
        ft.show(pages.get(0));
        ft.commitAllowingStateLoss();
    }

    /**
     * 移除栈顶页面之下的所有页面（显示新的根页面之后调用）
     */
    public void removeHistory() {
        if (pages.size() <= 1) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        while (pages.size() > 1) {
            // Removing index 0 repeatedly keeps the top page, which is already visible and needs
            // no show.
            ft.remove(pages.remove(0));
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 页面显示完成时登记：直接加进容器（不经push）的页面也归入栈中
     */
    public void register(BaseSubFragment fragment) {
        // Only fragments in this container and held by the same fragment manager are adopted.
        if (fragment != null && !pages.contains(fragment) && fragment.getId() == containerId
                && fragment.getFragmentManager() == getFragmentManager()) {
            pages.add(fragment);
        }
    }

    /**
     * 紧挨在给定页面之下的页面，没有时返回null
     */
    public BaseSubFragment getBelow(BaseSubFragment fragment) {
        int index = pages.indexOf(fragment);
        // Gives null for a page not on the stack (index -1) and for the root (index 0).
        return index > 0 ? pages.get(index - 1) : null;
    }

    public BaseSubFragment getTop() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }
}
