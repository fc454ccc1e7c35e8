package com.cyvorio.teacher.widgets.headerviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvorio.teacher.R;

/**
 * A header view above a row of tabs and a ViewPager. The lists of the pages (HeaderPage fragments
 * with an InnerListView) report their scrolling; while the list of the visible page scrolls up the
 * header slides up out of sight, the tabs stay, and the header comes back when the list is at its
 * top again.
 * <p>
 * Subclasses build the tabs in {@link #initTabs(LinearLayout)}, which is called once from the
 * constructor with the (empty) tabs row.
 */
public class MagicHeaderViewPager extends LinearLayout implements OuterScroller {

    private final FrameLayout headerContainer;
    private final LinearLayout tabsContent;
    private final ViewPager viewPager;
    private LinearLayout tabsArea;
    private LinearLayout tabStrip;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /** The last scroll offset each page's list reported, by page position. */
    private final SparseIntArray pageScrolls = new SparseIntArray();
    private int headerCollapse;

    public MagicHeaderViewPager(Context context) {
        super(context);
        setOrientation(VERTICAL);
        headerContainer = new FrameLayout(context);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabsContent = new LinearLayout(context);
        tabsContent.setOrientation(VERTICAL);
        addView(tabsContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter places its pages in the container with this id.
        viewPager.setId(R.id.header_view_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setHeaderCollapse(pageScrolls.get(position, 0));
            }
        });
        initTabs(tabsContent);
    }

    /**
     * Builds the tabs into the given row (below the header, above the pages). Subclasses add their
     * tab views here and pass them to {@link #setTabsArea} and {@link #setPagerSlidingTabStrip}.
     */
    protected void initTabs(LinearLayout content) {
    }

    protected void setTabsArea(LinearLayout tabsArea) {
        this.tabsArea = tabsArea;
    }

    protected void setPagerSlidingTabStrip(LinearLayout tabStrip) {
        this.tabStrip = tabStrip;
    }

    public LinearLayout getTabsArea() {
        return tabsArea;
    }

    public LinearLayout getPagerSlidingTabStrip() {
        return tabStrip;
    }

    /** The header sits above the tabs; a later call puts its view below the earlier ones. */
    public void addHeaderView(View header) {
        headerContainer.addView(header, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the pages. An adapter that is OuterScrollable gets this pager as its outer scroller and
     * hands it on to its pages.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof OuterScrollable) {
            ((OuterScrollable) adapter).setOuterScroller(this);
        }
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    public void setoffScreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onInnerScroll(int pagePosition, int scrollY) {
        pageScrolls.put(pagePosition, scrollY);
        if (pagePosition == viewPager.getCurrentItem()) {
            setHeaderCollapse(scrollY);
        }
    }

    /** How many pixels of the header are slid out of sight. */
    public int getHeaderCollapse() {
        return headerCollapse;
    }

    private void setHeaderCollapse(int scrollY) {
        int collapse = Math.max(0, Math.min(scrollY, headerContainer.getHeight()));
        if (collapse == headerCollapse) {
            return;
        }
        headerCollapse = collapse;
        final LayoutParams lp = (LayoutParams) headerContainer.getLayoutParams();
        lp.topMargin = -collapse;
        // A list reports its scrolling also while it is laid out; the new margin waits for that
        // layout to end.
        if (isInLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    headerContainer.setLayoutParams(lp);
                }
            });
        } else {
            headerContainer.setLayoutParams(lp);
        }
    }
}
