/*
 * Shows a ranking screen with one tab and one ViewPager page for each exercise type of a unit, and
 * lets the teacher jump from the current page to an assign screen. initTabs builds a tab view and
 * a StudyRankItemFragment for each entry of unitInfo.testTypes in list order, so tab index, page
 * index and list index all match. A tap on a tab moves the pager. A page change calls selectTab,
 * which highlights the tab and calls updateSubmitVisibility. That method hides the submit button
 * for status 0 and shows a guidance popup the first time a non-zero type is selected.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;
import com.cyvorio.teacher.modules.homework.assign.ListenSpeakAssignFragment;
import com.cyvorio.teacher.modules.homework.assign.WordTestAssignFragment;
import com.cyvorio.teacher.widgets.GuidanceView;

import java.util.ArrayList;
import java.util.List;

public class StudyRankFragment extends BaseUIFragment<AssignTaskModel> {

    private UnitInfo unitInfo;

    /**
     * The type the caller tapped; only initTabs uses it, to pick the starting page.
     */
    private ExerciseProgress testType;

    private ViewPager viewPager;

    private LinearLayout tabLayout;

    private View submitButton;

    /**
     * Holds the guidance popup; it is cleared before each new popup is added.
     */
    private RelativeLayout guidanceContainer;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        testType = (ExerciseProgress) getArguments().getSerializable("testType");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_study_rank, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("排行榜");
        tabLayout = (LinearLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        submitButton = view.findViewById(R.id.submit_test);
        guidanceContainer = (RelativeLayout) view.findViewById(R.id.guidanceView);
        // This needs unitInfo from onCreateImpl and submitButton from the line above, because
        // selectTab at the end of initTabs sets the button's visibility.
        initTabs();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAssign();
            }
        });
    }

    /**
     * Reads the type at the pager's current position rather than the testType field, so it follows
     * whichever page the user swiped to. Type 1 goes to the word-test assign screen and every
     * other type goes to ListenSpeakAssignFragment.
     */
    private void goToAssign(){
        int position = viewPager.getCurrentItem();
        ExerciseProgress testType = unitInfo.testTypes.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("testType", testType);
        bundle.putSerializable("unitInfo", unitInfo);
        bundle.putString("bundle_match_classid", getArguments().getString("bundle_match_classid"));
        if (testType.type == 1) {
            showFragment(WordTestAssignFragment.newFragment(getActivity(), WordTestAssignFragment.class, bundle));
        } else {
            showFragment(ListenSpeakAssignFragment.newFragment(getActivity(), ListenSpeakAssignFragment.class, bundle));
        }
    }

    private void initTabs() {
        // Removes old tabs so that calling this again does not add duplicates.
        tabLayout.removeAllViews();
        List<ExerciseProgress> types = unitInfo.testTypes;
        List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 15 dp on each side, converted to pixels for the screen density.
        params.leftMargin = params.rightMargin = DensityUtils.dip2px(15.0F);
        for (int i = 0; i < types.size(); i++) {
            View view = View.inflate(getActivity(), R.layout.layout_studyrank_tab_item, null);
            TextView titleText = (TextView) view.findViewById(R.id.title_text);
            titleText.setText(QuestionTypeUtil.getTypeName(types.get(i).type));
            tabLayout.addView(view, params);
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, true);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putSerializable("unitInfo", unitInfo);
            bundle.putSerializable("testType", types.get(i));
            bundle.putString("bundle_match_classid", getArguments().getString("bundle_match_classid"));
            StudyRankItemFragment fragment = (StudyRankItemFragment) StudyRankItemFragment.newFragment(getActivity(),
                    StudyRankItemFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
            fragments.add(fragment);
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        SimplePagerAdapter adapter = new SimplePagerAdapter(getChildFragmentManager());
        adapter.setItems(fragments);
        viewPager.setAdapter(adapter);
        // Keeps about half the pages alive on each side of the current one: 5 types give 5/2+1 =
        // 3, and 1 type gives 1.
        viewPager.setOffscreenPageLimit(fragments.size()/2+1);
        // Only onPageSelected does any work; it keeps the tab highlight and the submit button in
        // step with swipes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the page that matches the tapped type. selectTab is also called directly
        // because moving the pager to the page it is already on, such as 0, does not trigger
        // onPageSelected.
        int index = types.indexOf(testType);
        viewPager.setCurrentItem(index, true);
        selectTab(index);
    }

    private void showGuidance(){
        // Posts the popup to run later instead of building it inside the current call.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                guidanceContainer.removeAllViews();
                GuidanceView guidanceView = new GuidanceView(getActivity());
                String text = "对学生该项目自学数据不满意，\n立刻布置单元测";
                String highLightText = "布置单元测";
                SpannableString spannableString = new SpannableString(text);
                // Colors only the highlighted phrase, from its start index in the full text to
                // that index plus its length.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main_app)), text.indexOf(highLightText),
                        text.indexOf(highLightText) + highLightText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                guidanceView.showGuidance(spannableString,R.drawable.bg_elephant_guidance_2,5000L);
                guidanceContainer.addView(guidanceView);
            }
        });
    }

    private void updateSubmitVisibility(int position){
        if (unitInfo.testTypes.get(position).status == 0){
            submitButton.setVisibility(View.GONE);
        } else {
            // The preference defaults to true, so the popup appears the first time a non-zero type
            // is selected. The flag is then stored as false, so later selections skip it.
            if (PreferenceUtils.getBoolean("pref_key_rank_guidance",true)){
                showGuidance();
                PreferenceUtils.putBoolean("pref_key_rank_guidance",false);
            }
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换tab颜色
     */
    private void selectTab(int index) {
        // Marks only the tab at index as selected and clears every other tab, so each tab's
        // selected state matches the page.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (i==index)
                tabLayout.getChildAt(i).setSelected(true);
            else
                tabLayout.getChildAt(i).setSelected(false);
        }
        updateSubmitVisibility(index);
    }

}
