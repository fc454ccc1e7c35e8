package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * The outer pager seen from its pages' lists: each list reports how far its content has scrolled,
 * so the shared header above the tabs collapses and expands with the list of the visible page.
 */
public interface OuterScroller {

    /**
     * @param pagePosition the pager position of the page whose list scrolled
     * @param scrollY      how far the list content is scrolled from its top, in pixels
     */
    void onInnerScroll(int pagePosition, int scrollY);
}
