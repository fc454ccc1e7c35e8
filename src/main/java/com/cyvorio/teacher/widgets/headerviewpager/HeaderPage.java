package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * A page (fragment) of MagicHeaderViewPager. It passes the outer scroller and its position on to
 * its list (a HeaderScrollable).
 */
public interface HeaderPage {

    void setOuterScroller(OuterScroller scroller, int position);

    /**
     * Called when the pager shows this page; position is the page shown, page is this page's own
     * position. Pages that need it override it.
     */
    default void onPageSelected(int position, int page) {
    }
}
