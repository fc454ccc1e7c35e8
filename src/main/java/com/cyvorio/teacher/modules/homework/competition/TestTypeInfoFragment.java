/*
 * Shows the current class's existing exams for one test type and unit as swipeable cards, and
 * opens an assign screen for a new test. The test type, unit and current class id are read once in
 * onCreateImpl. onViewCreatedImpl sets the title and calls loadData(1); onProcess builds and runs
 * the exam-list GET, and onGet stores the response in testList and builds the pager. When a card
 * reports a changed exam, the callback removes that exam from testList, rebuilds every page and
 * clears CacheManager. An empty or missing list closes the screen.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.modules.base.DynamicPagerAdapter;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.assign.ListenSpeakAssignFragment;
import com.cyvorio.teacher.modules.homework.assign.WordTestAssignFragment;

import java.util.ArrayList;
import java.util.List;

public class TestTypeInfoFragment extends BaseUIFragment<AssignTaskModel> {

    private ViewPager viewPager;

    private TextView typeNameView;

    private ExerciseProgress testType;

    private String classId;

    private UnitInfo unitInfo;

    private ExamListResponse testList;

    private DynamicPagerAdapter pagerAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // Both arguments must be present: testType.name is read when the view is created, and
        // unitInfo.unitId when the request is built, with no null checks.
        testType = (ExerciseProgress) getArguments().getSerializable("testType");
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        // The class id is captured once here, so a class switched after creation does not affect
        // this screen's request.
        ClassInfoManager classInfoManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        classId = classInfoManager.getCurrentClass().classId;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_test_type_info, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        typeNameView = (TextView) contentView.findViewById(R.id.test_type_name);
        // Needs testType from onCreateImpl, which runs before the view callbacks.
        typeNameView.setText(testType.name);
        // The request built in onProcess does not look at this id, so only the framework's
        // handling of it matters.
        loadData(1);
        contentView.findViewById(R.id.test_assign).setOnClickListener(clickListener);
        contentView.findViewById(R.id.title_back).setOnClickListener(clickListener);
    }

    private void refreshPager() {
        // This also catches the case where the callback below removes the last remaining exam.
        if(testList == null || testList.examList == null || testList.examList.size() == 0) {
            finish();
            return;
        }
        // A new adapter and new page fragments are built on every refresh instead of updating the
        // old ones, so page state is not carried over.
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
        List<BaseUIFragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < testList.examList.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("competition", testList.examList.get(i));
            TestInfoItemFragment fragment = (TestInfoItemFragment) TestInfoItemFragment.newFragment(getActivity(), TestInfoItemFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
            // Each card gets its own listener. remove(competition) depends on the card passing
            // back an element of testList, by equals.
            fragment.setCallback(new TestDetailFragment.CompetitionChangeListener() {
                @Override
                public void onCompetitionChanged(ExamListResponse.ExamItem competition) {
                    StatisticsHelper.onEvent("b_test_list_card_click", null);
                    testList.examList.remove(competition);
                    refreshPager();
                    CacheManager.clear();
                }
            });
            fragmentList.add(fragment);
        }
        // keep the pages on both sides of the current one loaded
        viewPager.setOffscreenPageLimit(fragmentList.size()/2 + 1);
        // negative margin lets neighbouring pages overlap
        viewPager.setPageMargin(-DensityUtils.dipToPx(5.0F));
        pagerAdapter.setFragments(fragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
                case R.id.test_assign:
                    StatisticsHelper.onEvent("b_test_list_make_new_test", null);
                    openAssignFragment();
                    break;
            }
        }
    };

    private void openAssignFragment() {
        // Type 1 opens the word-test assign screen, and every other type opens the listen-speak
        // one. Both receive this fragment's own arguments bundle unchanged.
        if(testType.type == 1) {
            showFragment(WordTestAssignFragment.newFragment(getActivity(), WordTestAssignFragment.class, getArguments()));
        } else {
            showFragment(ListenSpeakAssignFragment.newFragment(getActivity(), ListenSpeakAssignFragment.class, getArguments()));
        }
    }

    @Override
    public DataResult onProcess(int id, int type, Object... params) {
        super.onProcess(id, type, params);
        // The URL depends only on the unit, test type and class id captured at creation. The id,
        // type and params arguments are not used.
        String url = ApiUrls.buildExamListUrl(unitInfo.unitId, testType.type, classId);
        DataRequester<ExamListResponse> dr = new DataRequester<>();
        return dr.get(url, new ExamListResponse(), -1L);
    }

    @Override
    public void onGet(int id, int type, DataResult result, Object... params) {
        super.onGet(id, type, result, params);
        // Casts without a check, so the requester must return an ExamListResponse, as the instance
        // passed to dr.get suggests.
        testList = (ExamListResponse) result;
        refreshPager();
    }
}
