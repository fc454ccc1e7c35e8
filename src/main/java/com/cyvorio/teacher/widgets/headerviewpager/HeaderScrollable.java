package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * A scrolling view inside a HeaderPage that reports its scroll offset to the outer pager.
 */
public interface HeaderScrollable {

    void setOuterScroller(OuterScroller scroller, int position);
}
