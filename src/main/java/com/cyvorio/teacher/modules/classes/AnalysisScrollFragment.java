/*
 * Shows one tab of the analysis: a horizontal strip of unit titles above a ViewPager with one page
 * per unit from the UnitList argument. isLeftTab picks the page type, AnalysisUnitFragment for
 * class-wide unit statistics or AnalysisStuListFragment for the unit's students, and each page
 * gets its unit plus the type, class and textbook ids. Title taps call selectPage, and every page
 * change calls highlightTitle, which selects the matching title and scrolls it to the screen
 * centre, so strip and pager stay in step whichever one the user moves.
 */
package com.cyvorio.teacher.modules.classes;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.bean.UnitListModel;
import com.cyvorio.teacher.modules.base.DynamicPagerAdapter;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.OnPageChangeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业分析
 */
public class AnalysisScrollFragment extends BaseUIFragment<AssignTaskModel> {
    /**单元列表*/
    private List<UnitInfo> units;
    /**单元标题容器*/
    private LinearLayout titleContainer;
    /**滚动View*/
    private HorizontalScrollView scrollView;
    /**页面切换的ViewPager*/
    private ViewPager viewPager;
    /**作业分析的类型*/
    private int type;
    /**班级id*/
    private String classId;
    /*** 是否是左侧标签*/
    private boolean isLeftTab = true;
    /**
     * Textbook ids passed unchanged from AnalysisDetailFragment to every page.
     */
    private String editionId;
    private String bookId;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Not slideable and with an embedded title, as it is a page inside
        // AnalysisDetailFragment's pager.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        UnitListModel model  = (UnitListModel) getArguments().getSerializable("UnitList");
        // A missing UnitList leaves units null, and buildPages then adds no titles and no pages.
        if (model != null) {
            this.units = model.units;
        }
        type = getArguments().getInt("type");
        classId = getArguments().getString("class_id");
        editionId = getArguments().getString("edition_id");
        bookId = getArguments().getString("book_id");
        // getBoolean returns false when the key is absent, so the field's initial true only holds
        // until this line.
        isLeftTab = getArguments().getBoolean("isLeftTab");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_analysis_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The layout's own title row is hidden; the parent fragment supplies the title bar.
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.title_scroll);
        titleContainer = (LinearLayout) view.findViewById(R.id.title_container);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Registered before buildPages sets the adapter, so every later selection, by swipe or by
        // selectPage, goes through highlightTitle.
        viewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                highlightTitle(position);
            }
        });
        buildPages();
    }

    /**
     * 具体页面的显示内容
     */
    private void buildPages() {
        if (units != null) {
            if (isLeftTab) {
                List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
                // Title view i and page i are added in the same pass, so a child index in the
                // strip equals the pager position that highlightTitle and selectPage use.
                for (int i= 0; i< units.size(); i++) {
                    View titleView = View.inflate(getActivity(), R.layout.layout_analysis_title_unit, null);
                    TextView unitNameView = (TextView) titleView.findViewById(R.id.title_text);
                    UnitInfo unitInfo = units.get(i);
                    unitNameView.setText(unitInfo.name);
                    titleContainer.addView(titleView);

                    // Final copy of i for the click listener, so each title selects its own page.
                    final int position = i;
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectPage(position);
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Unit", units.get(i));
                    bundle.putInt("type", type);
                    bundle.putString("class_id", classId);
                    bundle.putString("edition_id", editionId);
                    bundle.putString("book_id", bookId);
                    // An empty student id and name put AnalysisUnitFragment in its class-wide
                    // mode, embedded and fetching the unit-detail URL.
                    bundle.putString("student_id", "");
                    bundle.putString("student_name", "");

                    AnalysisUnitFragment unitFragment
                            = (AnalysisUnitFragment) AnalysisUnitFragment.newFragment(getActivity(),
                            AnalysisUnitFragment.class, bundle, AnimType.ANIM_NONE);
                    fragments.add(unitFragment);
                }
                DynamicPagerAdapter pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
                pagerAdapter.setFragments(fragments);
                viewPager.setAdapter(pagerAdapter);
                // Keeps up to two pages on each side of the current one alive in the pager.
                viewPager.setOffscreenPageLimit(2);
            } else {
                List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
                for (int i= 0; i< units.size(); i++) {
                    View titleView = View.inflate(getActivity(), R.layout.layout_analysis_title_unit, null);
                    TextView unitNameView = (TextView) titleView.findViewById(R.id.title_text);
                    UnitInfo unitInfo = units.get(i);
                    unitNameView.setText(unitInfo.name);
                    titleContainer.addView(titleView);

                    final int position = i;
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectPage(position);
                        }
                    });

                    // Student pages get no student id; the fields of a single student are added by
                    // AnalysisStuListFragment only when a row is tapped.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Unit", units.get(i));
                    bundle.putInt("type", type);
                    bundle.putString("class_id", classId);
                    bundle.putString("edition_id", editionId);
                    bundle.putString("book_id", bookId);

                    AnalysisStuListFragment stuListFragment
                            = (AnalysisStuListFragment) AnalysisStuListFragment.newFragment(getActivity(),
                            AnalysisStuListFragment.class, bundle, AnimType.ANIM_NONE);
                    fragments.add(stuListFragment);
                }
                DynamicPagerAdapter pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
                pagerAdapter.setFragments(fragments);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(2);
            }
            // Highlights the first title to match page 0 without scrolling; this needs at least
            // one unit, which AnalysisDetailFragment ensures by building these pages only for a
            // non-empty list.
            titleContainer.getChildAt(0).setSelected(true);
        }
    }

    private void highlightTitle(int position) {
        for (int i=0; i<titleContainer.getChildCount(); i++) {
            if (i == position) {
                titleContainer.getChildAt(i).setSelected(true);
            } else {
                titleContainer.getChildAt(i).setSelected(false);
            }
        }
        View titleView = titleContainer.getChildAt(position);
        int left = titleView.getLeft();
        // Offset that centres the title on the screen: a title at left 600px and 200px wide on a
        // 1080px screen gives 600 + 100 - 540 = 160. HorizontalScrollView clamps negative offsets,
        // as for the first titles, to the start.
        int offset = left + titleView.getMeasuredWidth() / 2 - DensityUtils.getScreenWidth(getActivity()) / 2;
        scrollView.smoothScrollTo(offset, 0);
    }

    private void selectPage(int position) {
        // The strip is updated by the page-change listener, not here.
        viewPager.setCurrentItem(position, true);
    }

}
