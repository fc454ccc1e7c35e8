/*
 * Shows one exam's details, taken from the "competitionInfo" item in the arguments, above a
 * two-page pager holding a student-results page and a questions page. onCreateImpl reads the item,
 * and onViewCreatedImpl builds the pager, tab row and header, shows the loading view, then calls
 * loadTabFragments. The header stays in loading until the student page reports the loaded ExamInfo
 * through its DataCallback, which sets testDetail and runs refreshViews. Deleting goes from the
 * title-bar button to showDeleteDialog, then loadData(2), onProcess (the delete request) and
 * onGet, which notifies the callback, broadcasts a change and closes the fragment.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ExamInfo;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.MagicHeaderViewPager;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailFragment extends BaseUIFragment<AssignTaskModel> {
    private MagicHeaderViewPager headerPager;
    private LinearLayout headerView;

    private TextView nameView;
    private TextView classInfoView;
    private TextView statusView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView statusDescView;
    private View wordTab;
    private View studentTab;

    private DetailPagerAdapter pagerAdapter;
    private ExamInfo testDetail;
    private ExamListResponse.ExamItem competitionInfo;
    private String examId;
    private String classId;
    private String examType;
    private Dialog deleteDialog;

    private CompetitionChangeListener callback;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The argument item must be present under "competitionInfo"; its examId, classId and type
        // feed the title, both page bundles and the delete request.
        if (getArguments() != null) {
            competitionInfo = (ExamListResponse.ExamItem) getArguments().getSerializable("competitionInfo");
            examId = competitionInfo.examId;
            classId = competitionInfo.classId;
            examType=competitionInfo.type;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_home, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // examType is compared as a string, so only exactly "8" picks the first wording, while
        // refreshViews also parses it as an int.
        if(examType.equals(String.valueOf(8))){
            getUIFragmentHelper().getTitleBar().setTitle("评测详情");
        }else{
            getUIFragmentHelper().getTitleBar().setTitle("测验详情");
        }

        RelativeLayout mainlayout = (RelativeLayout) view.findViewById(R.id.main_home_layout);
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager());
        headerPager = new MagicHeaderViewPager(getActivity()) {

            @Override
            protected void initTabs(LinearLayout content) {
                LinearLayout tabsArea = new LinearLayout(getActivity());
                // The tab row is a fixed 50dp high, converted to pixels.
                LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50f));
                LinearLayout itemLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.layout_loop_info_tab, null);
                ((TextView)itemLayout.findViewById(R.id.tab_student_text)).setText("学生成绩");
                ((TextView)itemLayout.findViewById(R.id.training_ranking)).setText("答题情况");

                wordTab = itemLayout.findViewById(R.id.tab_word);
                studentTab = itemLayout.findViewById(R.id.tab_student);
                // The student tab starts selected because page 0, added first in loadTabFragments,
                // is the student page.
                studentTab.setSelected(true);
                wordTab.setOnClickListener(tabClickListener);
                studentTab.setOnClickListener(tabClickListener);
                content.addView(tabsArea, lpp);
                tabsArea.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setTabsArea(tabsArea);
                setPagerSlidingTabStrip(itemLayout);
            }
        };
        headerPager.setoffScreenPageLimit(1);
        headerPager.setPagerAdapter(pagerAdapter);
        mainlayout.addView(headerPager, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerView = (LinearLayout) View.inflate(getActivity(), R.layout.layout_test_detail_header, null);
        headerPager.addHeaderView(headerView);
        // Swiping keeps the tab highlight in step with the page, the reverse of tabClickListener,
        // and logs one event per selected page.
        headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    StatisticsHelper.onEvent("b_test_detail_tab_student",null);
                    wordTab.setSelected(false);
                    studentTab.setSelected(true);
                } else if(position==1){
                    StatisticsHelper.onEvent("b_test_detail_tab_question",null);
                    wordTab.setSelected(true);
                    studentTab.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nameView = (TextView) headerView.findViewById(R.id.test_name);
        classInfoView = (TextView) headerView.findViewById(R.id.test_class_student_info);
        statusView = (TextView) headerView.findViewById(R.id.test_status);
        statusDescView = (TextView) headerView.findViewById(R.id.test_status_desc);
        startTimeView = (TextView) headerView.findViewById(R.id.test_start_time);
        endTimeView = (TextView) headerView.findViewById(R.id.test_end_time);

        // The loading view is cleared only by a DataCallback result: refreshViews calls
        // showContent, or onExamFailed shows the error.
        getUIFragmentHelper().getLoadingView().showLoading();
        loadTabFragments();
    }

    /**
     * Runs only from onExamLoaded, after testDetail is set and the pager's fragments exist, so the
     * header views and page 1 are available.
     */
    private void refreshViews() {
        showContent();

        nameView.setText(testDetail.examName);
        classInfoView.setText(testDetail.className +" 提交人数："+testDetail.finishCount+"/"+testDetail.totalCount);

        // The color is reset first because only the finished branch recolors statusView, and
        // refreshViews can run again with a different status.
        statusView.setTextColor(getResources().getColor(R.color.color_text_main));
        // Status 3 shows testDetail.rightRate as it is with a percent sign, status 2 highlights
        // the end time, and any other status shows not started and highlights the start time.
        if(testDetail.status==3){
            statusView.setText(testDetail.rightRate+"%");
            statusDescView.setVisibility(View.VISIBLE);

            if(Integer.parseInt(examType)==3){
                statusDescView.setText("准确率");
            }else{
                statusDescView.setText("正确率");
            }

            // Color bands: below 60, 60 to 89, and 90 or more; for example a rate of 75 takes
            // color_ffc039.
            if(testDetail.rightRate<60){
                statusView.setTextColor(getResources().getColor(R.color.color_ff9088));
            }else if(testDetail.rightRate<90){
                statusView.setTextColor(getResources().getColor(R.color.color_ffc039));
            }else{
                statusView.setTextColor(getResources().getColor(R.color.color_79c838));
            }
        }else if(testDetail.status==2){
            if(examType.equals(String.valueOf(8))){
                statusView.setText("评测进行中");
            }else{
                statusView.setText("测验进行中");
            }

            endTimeView.setTextColor(getResources().getColor(R.color.color_main_app));
        }else{
            statusView.setText("未开始");
            startTimeView.setTextColor(getResources().getColor(R.color.color_main_app));
        }

        startTimeView.setText("开始时间："+ DateUtil.formatDate(testDetail.beginTime,"yyyy年MM月dd日 HH:mm"));
        endTimeView.setText("截止时间："+ DateUtil.formatDate(testDetail.endTime,"yyyy年MM月dd日 HH:mm"));

        // Page 1 is the question page only because loadTabFragments adds it second; getFragment
        // returns null if the list was never set.
        TestQuestionFragment fragment = (TestQuestionFragment) pagerAdapter.getFragment(1);
        fragment.setMatchStatus(testDetail.status);

        // The delete button is added only when examType is not "8".
        if(!examType.equals(String.valueOf(8))){
            getUIFragmentHelper().getTitleBar().setRightMoreButton("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.onEvent("b_test_detail_delete",null);
                    showDeleteDialog();
                }
            });
        }


    }

    /**
     * Only button index 0 starts the delete, by way of loadData(2); every button press dismisses
     * the dialog.
     */
    private void showDeleteDialog() {
        deleteDialog = DialogHelper.showMessageDialogWithGravity(getActivity(), "", Gravity.CENTER, "确定", "取消",
                "确认删除测验吗？删除后不可恢复", Gravity.CENTER, new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int whichButton) {
                        if (whichButton == 0) {
                            loadData(2);
                        }
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }


    /**
     * Index 1 is the question page and index 0 the student page, matching the order in
     * loadTabFragments.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_word:
                    wordTab.setSelected(true);
                    studentTab.setSelected(false);
                    headerPager.setCurrentItem(1);
                    break;
                case R.id.tab_student:
                    wordTab.setSelected(false);
                    studentTab.setSelected(true);
                    headerPager.setCurrentItem(0);
                    break;
            }
        }
    };

    /**
     * Both pages get the same bundle, and the status in it comes from the list item, not from the
     * ExamInfo loaded later. Only the student page gets a DataCallback, so the header depends on
     * it alone.
     */
    private void loadTabFragments() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_exam_id", examId);
        bundle.putString("bundle_match_classid", classId);
        bundle.putString("bundle_exam_type", examType);
        bundle.putInt("bundle_match_status", competitionInfo.status);
        List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
        TestStudentFragment detailFragment = (TestStudentFragment) TestStudentFragment.newFragment(getActivity(), TestStudentFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
        detailFragment.setDataCallback(new TestStudentFragment.DataCallback() {

            @Override
            public void onExamLoaded(ExamInfo examInfo) {
                testDetail = examInfo;
                refreshViews();
            }

            @Override
            public void onExamFailed(String errorMsg) {
                showContent();
                getUIFragmentHelper().getEmptyView().showError(errorMsg);
            }
        });
        TestQuestionFragment questionFragment = (TestQuestionFragment) TestQuestionFragment.newFragment(getActivity(), TestQuestionFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
        fragments.add(detailFragment);
        fragments.add(questionFragment);
        pagerAdapter.setFragments(fragments);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... objects) {
        super.onProcess(loaderId, action, objects);

        // The body wraps the single id in an array, so an examId of "1024" posts
        // {"exam_ids":[1024]}; examId must parse as an int. The request is built without reading
        // loaderId or action.
        String url = ApiUrls.getDeleteExamUrl();
        JSONObject jsObject = new JSONObject();
        JSONArray examIdArray = new JSONArray();
        examIdArray.put(Integer.parseInt(examId));
        try {
            jsObject.put("exam_ids", examIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DataRequester<DataResult>().post(url, jsObject.toString(), new DataResult());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult response, Object... objects) {
        super.onGet(loaderId, action, response, objects);
        // The callback gets the original list item, not testDetail; onGet does not read response
        // before notifying, broadcasting and finishing.
        if (callback != null) {
            callback.onCompetitionChanged(competitionInfo);
        }
        // The homework tab reloads its units, so the deleted test's type shows its new state.
        BroadcastUtils.sendBroadcast(new Intent("com.cyvorio.teacher_match_changed"));
        finish();
    }

    /**
     * Holds the two pages in a list and passes the header pager's OuterScroller to each page as it
     * is instantiated.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter implements OuterScrollable {
        private List<BaseUIFragment> fragments;
        private FragmentManager fragmentManager;
        private OuterScroller scroller;

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public void setFragments(List<BaseUIFragment> fragments) {
            // On a second call the old fragments are removed and executePendingTransactions
            // finishes that removal before notifyDataSetChanged lets the superclass add the new
            // list.
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }

            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public BaseSubFragment getFragment(int position) {
            if (fragments == null || fragments.size() == 0 || position >= fragments.size()) {
                return null;
            }
            return fragments.get(position);
        }

        // Forces pages to be recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page fragment must implement HeaderPage, or this cast throws. A page created
            // before setOuterScroller is called does not get the scroller here.
            HeaderPage page = (HeaderPage) super.instantiateItem(container, position);
            if (scroller != null) {
                page.setOuterScroller(scroller, position);
            }
            return page;
        }

        @Override
        public void setOuterScroller(OuterScroller scroller) {
            this.scroller = scroller;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * TestInfoItemFragment sets this before navigating here; without it a completed delete still
     * broadcasts and closes but tells no listener.
     */
    public void setCallback(CompetitionChangeListener callback) {
        this.callback = callback;
    }

    public static interface CompetitionChangeListener {
        void onCompetitionChanged(ExamListResponse.ExamItem data);
    }

}
