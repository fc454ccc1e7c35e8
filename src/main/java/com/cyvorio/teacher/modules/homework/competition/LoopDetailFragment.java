/*
 * Shows one round-robin match. onCreateImpl reads the match fields from the arguments before any
 * view is built. onViewCreatedImpl then creates a MagicHeaderViewPager whose tab strip is replaced
 * by one static label, fills a header card from those fields, and installs a one-page adapter.
 * That adapter's page is a LoopWordFragment that receives the match id. The outer scroller the
 * pager hands to the adapter is forwarded to the page when it is instantiated, which ties the
 * page's list scrolling to the header.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.MagicHeaderViewPager;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

/**
 * 循环PK赛明细：头部是比赛名称、班级、参赛人数、时间和状态（来自锦标赛列表的卡片），
 * 下面是本场比赛的单词和答错次数（LoopWordFragment）
 */
public class LoopDetailFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Used only to pass on to the word page.
     */
    private String matchId;
    private String matchTitle;
    private String matchTime;
    private String className;
    private String studentCount;
    /**
     * The code tests 1 for "not started" and 5 for "ended". Every other value, including the
     * default 0, is shown as in progress.
     */
    private int matchStatus;
    /**
     * May be null, in which case the joined count in the header is left blank.
     */
    private ExamListResponse.ExamItem matchItem;

    private MagicHeaderViewPager headerViewPager;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The bundle is dereferenced without a null check. A missing string key yields null, and a
        // missing status yields 0.
        Bundle args = getArguments();
        matchId = args.getString("bundle_match_id");
        matchTitle = args.getString("bundle_match_title");
        matchTime = args.getString("bundle_match_time");
        className = args.getString("bundle_match_classname");
        studentCount = args.getString("bundle_match_studentcount");
        matchStatus = args.getInt("bundle_match_status");
        matchItem = (ExamListResponse.ExamItem) args.getSerializable("bundle_match_item");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_home, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Status 1 picks the "not started" title; any other value picks the results title.
        getUIFragmentHelper().getTitleBar().setTitle(matchStatus == 1 ? "本次循环PK赛未开始" : "循环PK赛结果");
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_home_layout);
        // initTabs is overridden to build a single fixed label instead of a real tab strip, since
        // the adapter has only one page.
        headerViewPager = new MagicHeaderViewPager(getActivity()) {
            @Override
            protected void initTabs(LinearLayout content) {
                LinearLayout tabsLayout = new LinearLayout(getActivity());
                TextView tab = new TextView(getActivity());
                tab.setText("单词答错情况");
                tab.setGravity(Gravity.CENTER);
                tab.setTextColor(getResources().getColor(R.color.color_main_app));
                tabsLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The tab row height is 50dp, converted to pixels for the current screen density.
                content.addView(tabsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50.0F)));
                // The same layout is registered both as the tabs area and as the tab strip.
                setTabsArea(tabsLayout);
                setPagerSlidingTabStrip(tabsLayout);
            }
        };
        // The child fragment manager ties the page fragment to this fragment's lifecycle.
        headerViewPager.setPagerAdapter(new WordPagerAdapter(getChildFragmentManager()));
        mainLayout.addView(headerViewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The header is added to the pager first and filled afterwards; the TextViews are the same
        // objects either way.
        View header = View.inflate(getActivity(), R.layout.layout_loop_detail_header, null);
        headerViewPager.addHeaderView(header);
        ((TextView) header.findViewById(R.id.loop_detail_header_title)).setText(matchTitle);
        ((TextView) header.findViewById(R.id.loop_detail_header_class)).setText(className);
        // For example, finishCount "12" with studentCount "30" gives "参赛12/30人". With no item it
        // gives "参赛/30人".
        String joined = matchItem != null ? matchItem.finishCount : "";
        ((TextView) header.findViewById(R.id.loop_detail_header_count)).setText("参赛" + joined + "/" + studentCount + "人");
        ((TextView) header.findViewById(R.id.loop_detail_header_time)).setText(matchTime);
        ((TextView) header.findViewById(R.id.loop_detail_header_status))
                .setText(matchStatus == 1 ? "未开始" : matchStatus == 5 ? "已结束" : "进行中");
    }

    /**
     * 唯一的一页：LoopWordFragment（参数 bundle_match_id）
     */
    private class WordPagerAdapter extends FragmentPagerAdapter implements OuterScrollable {
        /**
         * Stays null until the pager calls setOuterScroller; a page instantiated before that gets
         * no scroller from here.
         */
        private OuterScroller outerScroller;
        private LoopWordFragment wordFragment;

        WordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page is cached, so one adapter creates its LoopWordFragment only once and
            // returns the same instance afterwards.
            if (wordFragment == null) {
                Bundle args = new Bundle();
                args.putString("bundle_match_id", matchId);
                wordFragment = (LoopWordFragment) LoopWordFragment.newFragment(getActivity(), LoopWordFragment.class,
                        args, AnimType.ANIM_NONE);
            }
            return wordFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page fragment to implement HeaderPage; any other fragment
            // type throws here.
            HeaderPage page = (HeaderPage) super.instantiateItem(container, position);
            if (outerScroller != null) {
                // The page position is passed as the page's offset for the shared scroller.
                page.setOuterScroller(outerScroller, position);
            }
            return page;
        }

        @Override
        public int getCount() {
            // Fixed at one page, so getItem ignores its position argument.
            return 1;
        }

        @Override
        public void setOuterScroller(OuterScroller scroller) {
            outerScroller = scroller;
        }
    }
}
