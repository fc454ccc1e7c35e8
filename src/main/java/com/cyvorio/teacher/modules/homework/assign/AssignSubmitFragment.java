/*
 * Confirms and publishes a test built in earlier steps: onCreateImpl reads the unit, test type,
 * sections, questions and duration from the fragment arguments, and onViewCreatedImpl shows a
 * default title, a start/end time pair and a selectable class list. Tapping confirm checks that a
 * class is selected and that the end is not before the start, then builds a JSON body and hands it
 * to loadDefaultData. onProcess posts the body to the submit-exam URL for loader 0, and onGet
 * opens the success page, clears the cache and sends a broadcast. startCalendar and endCalendar
 * are shared state: the picker replaces them, and both the request and the success page read them.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ChapterItem;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.JumpReportModel;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.assign.adapter.ClassSelectAdapter;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置测验-确认发布
 */
public class AssignSubmitFragment extends BaseUIFragment<AssignTaskModel> {

    /**班级列表*/
    private ListView gradeListView;
    /**
     * Holds the class selection; the confirm check, the request's class_ids and the success page's
     * class names all read its getSelectedClasses.
     */
    private ClassSelectAdapter gradeAdapter;

    /**单元信息*/
    private UnitInfo unitInfo;

    /**章节信息*/
    private List<ChapterItem> sectionList;

    /**试卷名称*/
    private TextView titleView;

    /**开始日期*/
    private TextView startDateView;

    /**结束日期*/
    private TextView endDateView;

    /**开始/结束日期(开始日日历,结束日日历)*/
    private Calendar startCalendar, endCalendar;

    /**
     * One listener serves several views and branches on view id; the picker codes 3 and 4 pick
     * which calendar is edited.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_title_layout:
                    //编辑测验名称
                    StatisticsHelper.onEvent("b_match_assign_match_name", null);
                    showNameEditor(titleView.getText().toString(), titleView);
                    break;
                case R.id.com_start_date:
                    //开始时间
                    StatisticsHelper.onEvent("b_match_assign_match_date", null);
                    // Any code other than 4 edits the start calendar, so 3 only marks the start
                    // picker.
                    showDatePicker(3);
                    break;
                case R.id.com_end_date:
                    //结束时间
                    StatisticsHelper.onEvent("b_match_assign_match_date", null);
                    showDatePicker(4);
                    break;
                case R.id.make_confirm_ok:
                    //确定
                    StatisticsHelper.onEvent("b_match_assign_confirm", null);
                    // With no class selected it returns before the time check, so only one toast
                    // shows.
                    if (gradeAdapter.getSelectedClasses().size() == 0) {
                        ToastHelper.showToast(getActivity(), "请选择班级");
                        return;
                    }
                    if (isTimeRangeValid()) {
                        submitHomework();
                    }
                    break;
            }
        }
    };

    /**班级信息管理器*/
    private ClassInfoManager classManager;

    /**班级列表*/
    private List<ClassInfoItem> classList;

    /**开关状态*/
    private ToggleButton submitSwitch;

    /**测试类型*/
    private ExerciseProgress testType;

    /**测验时长*/
    private TextView testTimeView;
    /**
     * Duration in seconds, read from the "time" argument and raised to at least 60; it sets the
     * default end time and the minute label.
     */
    private long durationSeconds;

    /**题目列表*/
    private List<QuestionInfo> questionList;

    /**日期选择对话框*/
    private Dialog datePickerDialog;


    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);

        setSlideable(true);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // The cast assumes the activity returns a ClassInfoManager for this service name.
        classManager = (ClassInfoManager) getActivity().getSystemService(
                "com.cyvorio.wb_updateclasses");
        classList = classManager.getClassList();
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        testType = (ExerciseProgress) getArguments().getSerializable("testType");
        sectionList = (List<ChapterItem>) getArguments().getSerializable("sectionInfo");
        questionList = (List<QuestionInfo>) getArguments().getSerializable("bundle_question_list");

        // Bundle.getInt gives 0 for a missing key, so a missing or short duration becomes 60: 0
        // gives 60, 45 gives 60, 90 stays 90.
        durationSeconds = getArguments().getInt("time");
        if(durationSeconds<60){
            durationSeconds = 60;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_makehomework_confirm, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("发布测验");
        // Only requests a reload; setupGradeList below still uses whatever getClassList returns at
        // this moment.
        if (classList == null || classList.size() == 0) {
            classManager.requestClassList();
        }

        gradeListView = (ListView) rootView.findViewById(R.id.make_confirm_gradelist);
        setupGradeList();

        titleView = (TextView) rootView.findViewById(R.id.make_confirm_title);

        startDateView = (TextView) rootView.findViewById(R.id.com_start_date);
        endDateView = (TextView) rootView.findViewById(R.id.com_end_date);

        testTimeView = (TextView) rootView.findViewById(R.id.com_test_time);

        rootView.findViewById(R.id.make_confirm_ok)
                .setOnClickListener(clickListener);
        rootView.findViewById(R.id.confirm_title_layout).setOnClickListener(
                clickListener);
        rootView.findViewById(R.id.confirm_makeout_layout)
                .setOnClickListener(clickListener);
        startDateView.setOnClickListener(clickListener);
        endDateView.setOnClickListener(clickListener);

        submitSwitch = (ToggleButton) rootView.findViewById(R.id.submit_switch);

        // The title starts as the unit name and gets a suffix by test type; a word test also lists
        // its sections, so "Unit 1" with sections "A" and "B" becomes "Unit 1A、B单词测验". Other types
        // keep the bare unit name.
        String titleString = unitInfo.unitName;
        if(testType.type == QuestionTypeUtil.TYPE_WORD){
            //单词测验
            titleString = unitInfo.unitName+getSectionNames()+"单词测验";
        }else if(testType.type==QuestionTypeUtil.TYPE_LISTEN){
            //听力测验
            titleString = unitInfo.unitName+"听力测验";
        }else if(testType.type==QuestionTypeUtil.TYPE_SPEAK){
            //口语测验
            titleString = unitInfo.unitName+"口语测验";
        }else if(testType.type==QuestionTypeUtil.TYPE_GRAMMAR){
            //语法测验
            titleString = unitInfo.unitName+"语法测验";
        }
        titleView.setText(titleString);

        // Must run after the views are found, because refreshTimeViews writes into the date and
        // duration TextViews.
        initTimes();
    }

    /**
     * Joins section names with "、": ["A","B"] gives "A、B". The length check keeps an empty list
     * from calling deleteCharAt(-1), so it returns "".
     */
    private String getSectionNames(){
        StringBuffer selectedSectionNames = new StringBuffer();
        for (int i = 0; i < sectionList.size(); i++) {
            selectedSectionNames.append(sectionList.get(i).sectionName).append("、");
        }
        if(selectedSectionNames.length()>0) {
            selectedSectionNames.deleteCharAt(selectedSectionNames.length() - 1);
        }
        return selectedSectionNames.toString();
    }

    /**
     * The start is now; a listening test ends one hour later, and every other type ends
     * durationSeconds later, so 90 seconds puts the end 90 s after the start.
     */
    private void initTimes() {
        long nowTime = System.currentTimeMillis();
        startCalendar.setTimeInMillis(nowTime);
        if(testType.type==QuestionTypeUtil.TYPE_LISTEN){
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis()+60*60*1000);
        }else {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationSeconds*1000);
        }
        refreshTimeViews();
    }

    /**
     * The labels are written before the seconds are zeroed, so the zeroing only changes the values
     * sent later. Milliseconds are kept, but the /1000 in the request drops them, so 10:15:42.300
     * is sent as 10:15:00.
     */
    private void refreshTimeViews(){
        startDateView.setText(DateUtil.formatDateTime(startCalendar.getTimeInMillis() / 1000));
        endDateView.setText(DateUtil.formatDateTime(endCalendar.getTimeInMillis()/1000));
        startCalendar.set(Calendar.SECOND,0);
        endCalendar.set(Calendar.SECOND,0);
        // The label shows the duration rounded up to whole minutes, not the end minus the start:
        // 90 s gives ceil(1.5) = 2分钟, and 60 s gives 1分钟.
        testTimeView.setText((int)Math.ceil(durationSeconds/60F)+"分钟");
    }

    /**班级列表设置*/
    private void setupGradeList() {
        gradeAdapter = new ClassSelectAdapter(getActivity());
        // The manager's current class is preselected before the items are set.
        gradeAdapter.selectItem(classManager.getCurrentClass());
        gradeAdapter.setItems(getClassList());
        gradeListView.setAdapter(gradeAdapter);
    }

    private void submitHomework(){
        // Times go out as Unix seconds and the switch as "1" or "0".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",testType.type);
            jsonObject.put("exam_name",titleView.getText().toString());
            jsonObject.put("begin_time",startCalendar.getTimeInMillis()/1000);
            jsonObject.put("end_time",endCalendar.getTimeInMillis()/1000);
            jsonObject.put("switch",submitSwitch.isChecked()?"1":"0");

            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<gradeAdapter.getSelectedClasses().size();i++){
                jsonArray.put(gradeAdapter.getSelectedClasses().get(i).classId);
            }
            // class_ids is sent as a JSON string, so classes 12 and 15 give the text "[12,15]",
            // while question_ids below is a nested array.
            jsonObject.put("class_ids",jsonArray.toString());
            jsonObject.put("unit_id",unitInfo.unitId);

            JSONArray questionArray = new JSONArray();
            for (int i=0;i<questionList.size();i++){
                QuestionInfo question = questionList.get(i);
                JSONObject questionObject = new JSONObject();
                questionObject.put("questionID",question.questionId);
                questionObject.put("questionDim",question.questionDim);
                questionObject.put("sectionID",question.sectionId);
                // Each question gets a subQuestionIDs key, and it is an empty array when there are
                // no sub-questions. Sub-entries carry only questionID and questionDim, without
                // sectionID.
                if(question.subQuestions!=null
                        &&question.subQuestions.size()>0){
                    JSONArray subArray = new JSONArray();
                    for (int j=0;j<question.subQuestions.size();j++){
                        JSONObject subJsonObject = new JSONObject();
                        QuestionInfo subQuestion = question.subQuestions.get(j);

                        subJsonObject.put("questionID",subQuestion.questionId);
                        subJsonObject.put("questionDim",subQuestion.questionDim);

                        subArray.put(subJsonObject);
                    }
                    questionObject.put("subQuestionIDs",subArray);
                }else{
                    JSONArray subArray = new JSONArray();
                    questionObject.put("subQuestionIDs",subArray);
                }
                questionArray.put(questionObject);
            }
            jsonObject.put("question_ids",questionArray);

        } catch (JSONException e) {
            // Fields put before the exception stay in the object, which is still passed on below.
            e.printStackTrace();
        }
        // The serialized body becomes the first request parameter.
        loadDefaultData(2, jsonObject.toString());
    }

    /**
     * 日期选择器
     *
     * @param pickerType 3-开始，4-截止
     */
    private void showDatePicker(final int pickerType) {

        // Closes any open picker so that only one dialog is shown.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        // The picker opens at the current start, or at the current end for code 4, given in
        // seconds.
        long startTime = startCalendar.getTimeInMillis() / 1000;
        if (pickerType == 4) {
            startTime = endCalendar.getTimeInMillis() / 1000;
        }
        datePickerDialog = DialogHelper.showDateTimePicker(getActivity(),startTime, new DialogHelper.DateCallback() {
            @Override
            public void onDateSet(long selectedTimes) {

                // A new Calendar replaces the field rather than changing the old one;
                // refreshTimeViews then zeroes its seconds.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(selectedTimes * 1000));

                if (pickerType == 4) {
                    endCalendar = calendar;
                } else {
                    startCalendar = calendar;
                }
                refreshTimeViews();
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

    /**
     * 检查起始时间range
     */
    private boolean isTimeRangeValid() {
        // Only an end strictly before the start is rejected, so equal times pass.
        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            ToastHelper.showToast(getActivity(), "请设置合适的时间");
            return false;
        }
        return true;
    }

    /**
     * When the cached list is empty it reads the manager again, which may still give an empty
     * list.
     */
    public List<ClassInfoItem> getClassList() {
        if (classList == null || classList.size() == 0) {
            classList = classManager.getClassList();
        }
        return classList;
    }


    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        DataResult dataResult = null;
        if (loaderId == 0) {
            String submitUrl = ApiUrls.getSubmitExamUrl();
            DataRequester dataRequester = new DataRequester();
            // params[0] is the JSON request body as a string. Any other loader id returns null.
            dataResult = dataRequester.post(submitUrl, (String) params[0], new JumpReportModel());
        }
        return dataResult;
    }

    @Override
    public void onGet(int loaderId, int action, DataResult dataResult, Object... params) {
        super.onGet(loaderId, action, dataResult, params);
        // The cast matches the JumpReportModel passed to post in onProcess.
        if (loaderId == 0) {
            //发布成功
            JumpReportModel jumpReportModel = (JumpReportModel) dataResult;
            showSubmitSuccess(jumpReportModel);
        }
    }

    @Override
    public void onFail(int loaderId, int action, DataResult dataResult, Object... params) {
        // Failure handling is left entirely to the base class.
        super.onFail(loaderId, action, dataResult, params);
    }

    /**
     * Here the times are passed in milliseconds, while the request sent them in seconds.
     */
    private void showSubmitSuccess(JumpReportModel jumpReportModel) {
        Bundle arg = new Bundle();
        arg.putSerializable("submit_competition", jumpReportModel.reportInfo);
        arg.putLong("submit_start_date", startCalendar.getTimeInMillis());
        arg.putLong("submit_end_date", endCalendar.getTimeInMillis());
        arg.putString("submit_jump_url", jumpReportModel.jumpUrl);
        // The success page reads a match type string: a word test shows as "4" (单词测试), the others as "6" (听说测试).
        arg.putString("assign_matches_type", testType.type == QuestionTypeUtil.TYPE_WORD ? "4" : "6");
        arg.putSerializable("submit_class_names", getClassNamesText());
        arg.putSerializable("unitInfo", unitInfo);
        arg.putSerializable("testType", testType);

        AssignMatchSuccessFragment matchesSuccessFragment = (AssignMatchSuccessFragment) AssignMatchSuccessFragment.newFragment(getActivity(), AssignMatchSuccessFragment.class, arg, BaseUIFragment.AnimType.BOTTOM_TO_TOP);
        showFragment(matchesSuccessFragment);
        // The cache is cleared after the success page is shown, and the broadcast follows.
        CacheManager.clearCache();
        // The homework tab reloads its units, so the given test type shows its new state.
        BroadcastUtils.sendBroadcast(new Intent("com.cyvorio.teacher_match_changed"));
    }

    /**
     * Joins the selected class names with "、": "一班" and "二班" give "一班、二班", and no selection gives
     * "".
     */
    private String getClassNamesText() {
        String classNames = "";
        if (gradeAdapter.getSelectedClasses() != null && gradeAdapter.getSelectedClasses().size() != 0) {
            for (ClassInfoItem classInfoItem : gradeAdapter.getSelectedClasses()) {
                classNames = TextUtils.isEmpty(classNames) ? classInfoItem.className : classNames + "、" + classInfoItem.className;
            }
        }
        return classNames;
    }

    /**
     * The callback writes the entered name into the given TextView, which is titleView, so
     * submitHomework sends the edited name.
     */
    private void showNameEditor(final String nameString, final TextView textView) {
        Bundle args = new Bundle();
        args.putString("name", nameString);
        args.putInt("assign_matches_type", testType.type);
        AssignNameFragment fragment = (AssignNameFragment) Fragment
                .instantiate(getActivity(), AssignNameFragment.class.getName(), args);
        fragment.setNameCallback(new AssignNameFragment.NameCallback() {
            @Override
            public void onNameEntered(String text) {
                textView.setText(text);
            }
        });
        showFragment(fragment);
    }
}
