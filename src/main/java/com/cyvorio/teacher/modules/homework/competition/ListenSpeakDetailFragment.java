/*
 * Shows the result screen of one tournament: it takes the exam item passed in the arguments,
 * fetches that exam's class report, fills a header with class name, avatar, participant count,
 * low-score word count and colour-coded average score, and then builds two tab pages.
 * onViewCreatedImpl sets up the header pager and shows loading, then posts loadData(1, 1) after
 * 200 ms. onProcess answers request type 1 with the report, and onGet for the same type stores it
 * and calls bindData, which calls setupFragments. Both the tab click listener and the page-change
 * listener keep the two tab views' selected state matched to the current page, where 0 is students
 * and 1 is words.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ClassReportResponse;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.MagicHeaderViewPager;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

public class ListenSpeakDetailFragment extends BaseUIFragment<AssignTaskModel> {

    private final int mode = 1;
    private MagicHeaderViewPager headerViewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * 基础信息
     */
    private TextView classText, countText, wordCountText, scoreText;
    private ImageView headImage;
    /**
     * 当前整体信息见面对象
     */
    private ClassReportResponse detailInfo;
    /**
     * 上一个界面的信息
     */
    private ExamListResponse.ExamItem matchItem;
    /**
     * 标签
     */
    private View wordTab, studentTab;

    /**
     * Reads the serialized exam item under "bundle_match_item"; its examId is the only input
     * onProcess uses to build the request URL.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        if (getArguments() != null) {
            matchItem = (ExamListResponse.ExamItem) getArguments()
                    .getSerializable("bundle_match_item");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_home, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("本次锦标赛结果");
        final RelativeLayout mainLayout = (RelativeLayout) view
                .findViewById(R.id.main_home_layout);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Anonymous subclass whose initTabs override builds the tab strip placed under the header;
        // it uses tabClickListener, which the field initializer has already set when the fragment
        // was constructed.
        headerViewPager = new MagicHeaderViewPager(getActivity()) {

            @Override
            protected void initTabs(LinearLayout headerLayout) {
                // A 50 dp high wrapper row holds the inflated tab view, which fills it completely.
                LinearLayout tabsLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50.0F));
                LinearLayout tabView = (LinearLayout) View.inflate(getActivity(), R.layout.layout_loop_info_tab,
                        null);
                wordTab = tabView.findViewById(R.id.tab_word);
                studentTab = tabView.findViewById(R.id.tab_student);
                // The student tab starts selected because the student fragment is page 0 in
                // setupFragments.
                studentTab.setSelected(true);
                wordTab.setOnClickListener(tabClickListener);
                studentTab.setOnClickListener(tabClickListener);
                headerLayout.addView(tabsLayout, params);
                tabsLayout.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setTabsArea(tabsLayout);
                setPagerSlidingTabStrip(tabView);
            }
        };
        headerViewPager.setoffScreenPageLimit(1);
        headerViewPager.setPagerAdapter(pagerAdapter);
        mainLayout.addView(headerViewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout headerLayout = (RelativeLayout) View.inflate(getActivity(),
                R.layout.layout_listen_detail_header, null);
        headerViewPager.addHeaderView(headerLayout);
        // Swiping changes the page without a tab click, so the tab selection is synced here;
        // swipes log the "singletest" events while taps log the "listen" events.
        headerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    StatisticsHelper.onEvent("t_match_singletest_student", null);
                    wordTab.setSelected(false);
                    studentTab.setSelected(true);
                } else if (position == 1) {
                    StatisticsHelper.onEvent("t_match_singletest_word", null);
                    wordTab.setSelected(true);
                    studentTab.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // These header views are looked up once here and only filled later by bindData, after the
        // report arrives.
        countText = (TextView) headerLayout.findViewById(R.id.listen_detail_header_count);
        scoreText = (TextView) headerLayout.findViewById(R.id.listen_detail_header_score);
        classText = (TextView) headerLayout.findViewById(R.id.listen_detail_header_class);
        wordCountText = (TextView) headerLayout.findViewById(R.id.listen_detail_header_word_count);
        headImage = (ImageView) headerLayout.findViewById(R.id.listen_detail_header_head);

        // The adapter has no fragments and getCount returns 0 until the report is bound, so the
        // loading view covers the empty pager until then.
        getUIFragmentHelper().getLoadingView().showLoading();
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(1, 1);
            }
        }, 200L);
    }

    /**
     * Requires detailInfo to be set; onGet assigns it just before calling this. A pending
     * tournament gets a different title but the same header and tabs.
     */
    private void bindData() {

        if (detailInfo.isPending())
            getUIFragmentHelper().getTitleBar().setTitle("本次锦标赛未开始");
        else
            getUIFragmentHelper().getTitleBar().setTitle("本次锦标赛结果");
        // 绑定头部数据
        classText.setText(detailInfo.className);
        ImageLoader.getInstance().displayImage(detailInfo.image, headImage, R.drawable
                .bt_message_default_head, new ImageLoadListener());

        countText.setText(detailInfo.joiner);
        wordCountText.setText(detailInfo.lowScoreWordCount);
        scoreText.setText(detailInfo.avgScore);
        // avgScore must be a whole-number string, because Integer.parseInt throws
        // NumberFormatException for values like "75.5" or null. Below 60 is red, 60 to 79 uses
        // color_fcc622, and 80 or more uses the main app colour; for example "75" fails the first
        // test and passes the second.
        if (Integer.parseInt(detailInfo.avgScore) < 60) {
            scoreText.setTextColor(getResources().getColor(R.color.color_button_red));
        } else if (Integer.parseInt(detailInfo.avgScore) < 80) {
            scoreText.setTextColor(getResources().getColor(R.color.color_fcc622));
        } else {
            scoreText.setTextColor(getResources().getColor(R.color.color_main_app));
        }
        // Each bind creates fresh tab fragments, so they always receive the latest report.
        setupFragments();
    }

    /**
     * Both tab fragments get the same Bundle, with the whole report under "listenDetailInfo".
     */
    private void setupFragments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("listenDetailInfo", detailInfo);
        ListenStudentFragment tabStudetFragment = (ListenStudentFragment) ListenStudentFragment.newFragment(
                getActivity(), ListenStudentFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
        ListenWordFragment tabWordFragment = (ListenWordFragment) ListenWordFragment.newFragment(
                getActivity(), ListenWordFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
        // List order fixes page indices: student at 0, word at 1, matching the indices used by the
        // click and page-change listeners.
        List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
        fragments.add(tabStudetFragment);
        fragments.add(tabWordFragment);
        pagerAdapter.setFragments(fragments);
    }

    /**
     * Request type 1 performs a GET on the match-detail URL for the exam id and fills a new
     * ClassReportResponse. Any other type returns null.
     */
    @Override
    public DataResult onProcess(int requestType, int mode, Object... objects) {
        super.onProcess(requestType, mode, objects);
        DataResult result = null;
        if (requestType == 1) {
            String url = ApiUrls.getMatchDetailUrl(matchItem.examId);
            DataRequester<ClassReportResponse> reqtr = new DataRequester<ClassReportResponse>();
            result = reqtr.get(url, new ClassReportResponse(), -1L);
        }
        return result;
    } // end createRequest()

    /**
     * For type 1 the result is the ClassReportResponse built in onProcess, so the cast holds.
     * Binding here also replaces the tab fragments.
     */
    @Override
    public void onGet(int requestType, int mode, DataResult result, Object... objects) {
        super.onGet(requestType, mode, result, objects);
        if (requestType == 1) {
            detailInfo = (ClassReportResponse) result;
            bindData();
        }
    }// end onRequestSuccess()

    /**
     * Tapping a tab sets both selection states and moves the pager. Index 1 is the word page and
     * index 0 the student page.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_word:
                    StatisticsHelper.onEvent("t_match_listen_word", null);
                    wordTab.setSelected(true);
                    studentTab.setSelected(false);
                    headerViewPager.setCurrentItem(1);
                    break;
                case R.id.tab_student:
                    StatisticsHelper.onEvent("t_match_listen_student", null);
                    wordTab.setSelected(false);
                    studentTab.setSelected(true);
                    headerViewPager.setCurrentItem(0);
                    break;
            }
        }
    };


    /**
     * Serves the tab fragments to the header pager. It also holds the outer scroller and passes it
     * to each page as the page is created.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements OuterScrollable {

        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        private List<BaseUIFragment> fragments;

        /**
         * FragmentPagerAdapter looks up fragments it already added by tag and reattaches them
         * instead of calling getItem. For that reason, the old fragments are removed first, and
         * executePendingTransactions makes the removal finish before notifyDataSetChanged rebuilds
         * the pages. On the first call the list is null, so nothing is removed.
         */
        public void setFragments(List<BaseUIFragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (BaseUIFragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        /**
         * Returns null when there is no list, the list is empty, or pos is at or past the end; for
         * example, pos 2 with two fragments gives null.
         */
        public BaseSubFragment getFragment(int pos) {
            return fragments == null || fragments.size() == 0 || pos >= fragments
                    .size() ? null : fragments.get(pos);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page fragment must implement HeaderPage, or this cast fails. The page gets the
            // outer scroller and its own position only if setOuterScroller has already been
            // called.
            HeaderPage headerPage = (HeaderPage) super.instantiateItem(container, position);
            if (outerScroller != null) {
                headerPage.setOuterScroller(outerScroller, position);
            }
            return headerPage;
        }

        private OuterScroller outerScroller;

        @Override
        public void setOuterScroller(OuterScroller outerScroller) {
            this.outerScroller = outerScroller;
        }

        @Override
        public int getCount() {
            // Zero pages until setFragments supplies a list, which keeps the pager empty while the
            // report loads.
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * 返回POSITION_NONE是为了fragment对应的子类的刷新
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
