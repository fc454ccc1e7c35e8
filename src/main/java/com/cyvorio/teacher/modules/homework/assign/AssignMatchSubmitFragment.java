/*
 * Collects the last settings for publishing a tournament or an evaluation and posts them as one
 * JSON body. onCreateImpl reads the arguments. onViewCreatedImpl wires the views and then, per
 * type, either loads the evaluation detail or fills the name, description and class list from
 * local data, while initTimes seeds startCalendar and endCalendar. Those two Calendar fields are
 * the shared state: the pickers edit them in place, refreshTimeViews redraws them, and
 * buildSubmitBody and showSubmitSuccess read them. Submitting goes through loadData, onProcess
 * runs the request, and onGet either fills the evaluation views or opens the success page.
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

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.EvaluationDetailResponse;
import com.cyvorio.teacher.base.bean.JumpReportModel;
import com.cyvorio.teacher.base.bean.QuestionDimListModel;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.assign.adapter.ClassSelectAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布锦标赛 / 发布评测的最后一步：名称、日期和时段、班级，然后提交。
 * <p>
 * 锦标赛（assign_matches_type 1、4、6）带着 AssignUnitFragment 选好的单元、单词、题型和
 * 允许的天数、每日时段（bundle_min_day、bundle_start_clock、bundle_end_clock）进来：
 * 循环PK赛（1）有开始和结束日期，每天在同一时段进行；单词（4）和视听说（6）锦标赛在一天的一个时段内进行。
 * 评测（8）带着 paperID 进来，班级和名称来自评测详情，开始和结束各是一个日期时间。
 * 发布成功后打开 AssignMatchSuccessFragment，并发出 com.cyvorio.teacher_match_changed。
 */
public class AssignMatchSubmitFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Loader ids passed to loadData; onProcess and onGet branch on them and treat anything other
     * than LOADER_EVALUATION as the submit request.
     */
    private static final int LOADER_SUBMIT = 0;
    private static final int LOADER_EVALUATION = 1;

    /**
     * Kept as the string from the arguments and compared with "1", "6" and "8"; it is parsed to an
     * int only for the request body and the name editor.
     */
    private String matchType;
    private String paperId;
    private ArrayList<UnitInfo> units;
    private ArrayList<WordInfo> words;
    private ArrayList<QuestionDimListModel.QuestionDimItem> dims;
    /**
     * Day count and daily hour window handed over with the tournament; an endClock of 24 stands
     * for the end of the day and is written as 23:59 by setClock.
     */
    private int minDay;
    private int startClock;
    private int endClock;

    private TextView nameView, startDateView, endDateView, startTimeView, endTimeView, descView;
    private ListView classListView;
    private ClassSelectAdapter classAdapter;

    /** 开始、结束（日期和时刻） */
    private Calendar startCalendar, endCalendar;
    /**
     * Only one picker is kept: a new one dismisses any still showing, and the callbacks dismiss it
     * through this field.
     */
    private Dialog pickerDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle args = getArguments();
        matchType = args.getString("assign_matches_type");
        paperId = args.getString("paperID");
        units = (ArrayList<UnitInfo>) args.getSerializable("assignUnits");
        words = (ArrayList<WordInfo>) args.getSerializable("assign_words");
        dims = (ArrayList<QuestionDimListModel.QuestionDimItem>) args.getSerializable("assign_dims");
        minDay = args.getInt("bundle_min_day");
        startClock = args.getInt("bundle_start_clock");
        // endClock falls back to 24 when missing, and an empty or reversed window is widened to
        // the end of the day, e.g. start 20 and end 18 gives 20:00 to 23:59.
        endClock = args.getInt("bundle_end_clock", 24);
        if (endClock <= startClock) {
            endClock = 24;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_match_submit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        nameView = (TextView) view.findViewById(R.id.match_submit_name);
        startDateView = (TextView) view.findViewById(R.id.match_submit_start_date);
        endDateView = (TextView) view.findViewById(R.id.match_submit_end_date);
        startTimeView = (TextView) view.findViewById(R.id.match_submit_start_time);
        endTimeView = (TextView) view.findViewById(R.id.match_submit_end_time);
        descView = (TextView) view.findViewById(R.id.match_submit_desc);
        classListView = (ListView) view.findViewById(R.id.match_submit_classlist);
        classAdapter = new ClassSelectAdapter(getActivity());
        classListView.setAdapter(classAdapter);

        view.findViewById(R.id.match_submit_start_date_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.match_submit_end_date_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.match_submit_start_time_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.match_submit_end_time_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.match_submit_ok).setOnClickListener(clickListener);

        // Times are seeded before the type branch so both kinds of page show dates at once; for
        // evaluations the start and end stay as set here until the teacher picks others.
        initTimes();
        if ("8".equals(matchType)) {
            getUIFragmentHelper().getTitleBar().setTitle("发布评测");
            ((TextView) view.findViewById(R.id.match_submit_start_date_title)).setText("开始时间");
            ((TextView) view.findViewById(R.id.match_submit_end_date_title)).setText("结束时间");
            view.findViewById(R.id.match_submit_start_time_layout).setVisibility(View.GONE);
            view.findViewById(R.id.match_submit_end_time_layout).setVisibility(View.GONE);
            // 名称和可发布的班级来自评测详情
            loadData(LOADER_EVALUATION, 0);
        } else {
            getUIFragmentHelper().getTitleBar().setTitle("发布锦标赛");
            view.findViewById(R.id.match_submit_name_layout).setOnClickListener(clickListener);
            if (!"1".equals(matchType)) {
                // 单次的锦标赛在一天内进行
                view.findViewById(R.id.match_submit_end_date_layout).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.match_submit_start_date_title)).setText("比赛日期");
            }
            nameView.setText(defaultName());
            // For single tournaments each word is asked once per question type, e.g. 10 words and
            // 4 types give about 40 questions; the cyclic PK text leaves the total out. words and
            // dims are read here without a null check, so the tournament arguments must carry
            // them.
            int count = "1".equals(matchType) ? words.size() : words.size() * dims.size();
            descView.setText("共" + words.size() + "个单词，" + dims.size() + "种题型" + ("1".equals(matchType) ? "" : "，约" + count + "题"));
            // AssignUnitFragment 已用比赛配置里的班级替换了班级列表
            ClassInfoManager classManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
            // The class manager is fetched by its service key, and its current list is what the
            // adapter offers for selection.
            classAdapter.setItems(classManager.getClassList());
        }
    }

    /**
     * 单元名（用“、”连接）加比赛类型，例如 "Unit 1、Unit 2循环PK赛"
     */
    private String defaultName() {
        StringBuilder sb = new StringBuilder();
        if (units != null) {
            for (UnitInfo unit : units) {
                // name wins over unitName, and units with neither are skipped so no empty "、"
                // pieces appear; with no units the name is just the type suffix.
                String name = !TextUtils.isEmpty(unit.name) ? unit.name : unit.unitName;
                if (!TextUtils.isEmpty(name)) {
                    if (sb.length() > 0) {
                        sb.append("、");
                    }
                    sb.append(name);
                }
            }
        }
        // Any type other than 1 and 6 gets the word tournament suffix, type 4 included.
        if ("1".equals(matchType)) {
            sb.append("循环PK赛");
        } else if ("6".equals(matchType)) {
            sb.append("视听说锦标赛");
        } else {
            sb.append("单词锦标赛");
        }
        return sb.toString();
    }

    /**
     * 锦标赛默认从明天开始，每天 startClock 点到 endClock 点；循环PK赛默认持续 minDay 天。
     * 评测默认从现在（整分钟）开始，持续一天。
     */
    private void initTimes() {
        // Seconds and milliseconds are cleared so begin_time and end_time fall on whole minutes.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar = (Calendar) startCalendar.clone();
        if ("8".equals(matchType)) {
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            // Tournaments start tomorrow at startClock:00, e.g. with startClock 8 the start is
            // tomorrow 08:00.
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
            startCalendar.set(Calendar.HOUR_OF_DAY, startClock);
            startCalendar.set(Calendar.MINUTE, 0);
            endCalendar = (Calendar) startCalendar.clone();
            if ("1".equals(matchType)) {
                // The cyclic match spans minDay calendar days counting the first, e.g. minDay 3
                // from the 10th ends on the 12th; minDay 0 or below is treated as 1, so start and
                // end share the day.
                endCalendar.add(Calendar.DAY_OF_MONTH, Math.max(minDay, 1) - 1);
            }
            // Other tournaments keep endCalendar on the start day, so only the end hour differs.
            setClock(endCalendar, endClock);
        }
        refreshTimeViews();
    }

    /** 设置时刻：24 点记为当天 23:59 */
    private static void setClock(Calendar calendar, int hour) {
        // Any hour of 24 or more maps to 23:59, which keeps the end inside the same day instead of
        // rolling to midnight of the next.
        if (hour >= 24) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
        }
    }

    private void refreshTimeViews() {
        if ("8".equals(matchType)) {
            // Evaluations show the full date and time; both values are passed as seconds since the
            // epoch.
            startDateView.setText(DateUtil.formatDateTime(startCalendar.getTimeInMillis() / 1000));
            endDateView.setText(DateUtil.formatDateTime(endCalendar.getTimeInMillis() / 1000));
        } else {
            startDateView.setText(DateUtil.formatDate(startCalendar.getTimeInMillis() / 1000));
            endDateView.setText(DateUtil.formatDate(endCalendar.getTimeInMillis() / 1000));
            // Tournament pages show the date and the daily clock in separate views; for single
            // tournaments endDateView is hidden but still updated.
            startTimeView.setText(DateUtil.formatTime(startCalendar));
            endTimeView.setText(DateUtil.formatTime(endCalendar));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.match_submit_name_layout:
                    StatisticsHelper.onEvent("b_match_assign_match_name", null);
                    showNameEditor();
                    break;
                case R.id.match_submit_start_date_layout:
                    StatisticsHelper.onEvent("b_match_assign_match_date", null);
                    showPicker(1);
                    break;
                case R.id.match_submit_end_date_layout:
                    StatisticsHelper.onEvent("b_match_assign_match_date", null);
                    showPicker(2);
                    break;
                case R.id.match_submit_start_time_layout:
                    showPicker(3);
                    break;
                case R.id.match_submit_end_time_layout:
                    showPicker(4);
                    break;
                case R.id.match_submit_ok:
                    StatisticsHelper.onEvent("b_match_assign_confirm", null);
                    // Submit needs at least one chosen class and an end strictly after the start,
                    // e.g. a single tournament set to 08:00 at both ends is refused.
                    if (classAdapter.getSelectedClasses().size() == 0) {
                        ToastHelper.showToast(getActivity(), "请选择班级");
                        return;
                    }
                    if (endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis()) {
                        ToastHelper.showToast(getActivity(), "请设置合适的时间");
                        return;
                    }
                    // The body is built at this point and passed as params[0], which onProcess
                    // posts.
                    loadData(LOADER_SUBMIT, 0, buildSubmitBody());
                    break;
            }
        }
    };

    /**
     * @param pickerType 1 开始日期，2 结束日期，3 开始时刻，4 结束时刻（评测：1、2 为开始、结束的日期时间）
     */
    private void showPicker(final int pickerType) {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        // Types 2 and 4 edit the end and types 1 and 3 the start; the chosen Calendar is changed
        // in place.
        final Calendar target = pickerType == 2 || pickerType == 4 ? endCalendar : startCalendar;
        if ("8".equals(matchType)) {
            // 评测：日期时间选择，结果为秒
            pickerDialog = DialogHelper.showDateTimePicker(getActivity(), target.getTimeInMillis() / 1000,
                    new DialogHelper.DateCallback() {
                        @Override
                        public void onDateSet(long seconds) {
                            target.setTimeInMillis(seconds * 1000);
                            // The callback gives seconds, so they are scaled back to milliseconds
                            // and the seconds field is cleared again.
                            target.set(Calendar.SECOND, 0);
                            refreshTimeViews();
                            pickerDialog.dismiss();
                        }
                    });
        } else {
            // 锦标赛：月日或时分选择（时在每日时段内），结果为毫秒
            pickerDialog = DialogHelper.showAssignDatePicker(getActivity(), target.getTimeInMillis(), pickerType,
                    startClock, Math.min(endClock, 23), new DialogHelper.DateCallback() {
                        @Override
                        public void onDateSet(long millis) {
                            Calendar picked = Calendar.getInstance();
                            picked.setTimeInMillis(millis);
                            if (pickerType == 1 || pickerType == 2) {
                                // A date pick copies only year, month and day, so the hour and
                                // minute set earlier survive.
                                setDate(target, picked);
                                // 单次的锦标赛开始和结束在同一天
                                if (pickerType == 1 && !"1".equals(matchType)) {
                                    // Without this the end of a single tournament would stay on
                                    // the old day while its end date view is hidden.
                                    setDate(endCalendar, picked);
                                }
                            } else {
                                // A time pick keeps the date and overwrites only hour and minute;
                                // seconds stay zero from initTimes.
                                target.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY));
                                target.set(Calendar.MINUTE, picked.get(Calendar.MINUTE));
                            }
                            refreshTimeViews();
                            pickerDialog.dismiss();
                        }
                    });
        }
        pickerDialog.show();
    }

    private static void setDate(Calendar target, Calendar picked) {
        target.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
    }

    private void showNameEditor() {
        Bundle args = new Bundle();
        // The editor starts from the name currently shown, and the callback writes the result
        // straight back to nameView.
        args.putString("name", nameView.getText().toString());
        args.putInt("assign_matches_type", Integer.parseInt(matchType));
        AssignNameFragment fragment = (AssignNameFragment) Fragment
                .instantiate(getActivity(), AssignNameFragment.class.getName(), args);
        fragment.setNameCallback(new AssignNameFragment.NameCallback() {
            @Override
            public void onNameEntered(String text) {
                nameView.setText(text);
            }
        });
        showFragment(fragment);
    }

    private String buildSubmitBody() {
        JSONObject body = new JSONObject();
        try {
            // type is sent as a number, so matchType must be numeric or parseInt throws.
            body.put("type", Integer.parseInt(matchType));
            JSONArray classIds = new JSONArray();
            // Only classes marked selected in the adapter go into class_ids.
            for (ClassInfoItem item : classAdapter.getSelectedClasses()) {
                classIds.put(item.classId);
            }
            body.put("class_ids", classIds);
            // Times are sent in seconds.
            body.put("begin_time", startCalendar.getTimeInMillis() / 1000);
            body.put("end_time", endCalendar.getTimeInMillis() / 1000);
            if ("8".equals(matchType)) {
                body.put("paper_id", paperId);
            } else {
                body.put("match_name", nameView.getText().toString());
                // start_clock and end_clock are the hours taken from the calendars, so an end of
                // 23:59 is sent as 23 and any minutes picked are left out of these two fields.
                body.put("start_clock", startCalendar.get(Calendar.HOUR_OF_DAY));
                body.put("end_clock", endCalendar.get(Calendar.HOUR_OF_DAY));
                // units, words and dims are the lists received in the arguments, and their ids are
                // sent in the order held.
                JSONArray unitIds = new JSONArray();
                for (UnitInfo unit : units) {
                    unitIds.put(unit.unitId);
                }
                body.put("unit_ids", unitIds);
                JSONArray wordIds = new JSONArray();
                for (WordInfo word : words) {
                    wordIds.put(word.wordId);
                }
                body.put("word_ids", wordIds);
                JSONArray dimIds = new JSONArray();
                for (QuestionDimListModel.QuestionDimItem dim : dims) {
                    dimIds.put(dim.questionDim);
                }
                body.put("question_dims", dimIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        // The detail is fetched with GET by paperId; every other loader posts the JSON string in
        // params[0].
        if (loaderId == LOADER_EVALUATION) {
            return new DataRequester<EvaluationDetailResponse>()
                    .get(ApiUrls.getEvaluationDetailUrl(paperId), new EvaluationDetailResponse(), -1L);
        }
        return new DataRequester<JumpReportModel>()
                .post(ApiUrls.getSubmitMatchUrl(), (String) params[0], new JumpReportModel());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        if (loaderId == LOADER_EVALUATION) {
            EvaluationDetailResponse detail = (EvaluationDetailResponse) result;
            // The evaluation fixes the name and the description shows its grade; the name row gets
            // no click listener on this page, so the name cannot be edited.
            nameView.setText(detail.evaluationName + " " + detail.packageName);
            descView.setText(detail.grade);
            List<ClassInfoItem> classes = detail.classList;
            // 详情只列出这份评测还能发布到的班级
            for (int i = 0; classes != null && i < classes.size(); i++) {
                // Each listed class gets submitStatus 1, and a null list becomes an empty one so
                // the adapter is never given null.
                classes.get(i).submitStatus = 1;
            }
            classAdapter.setItems(classes == null ? new ArrayList<ClassInfoItem>() : classes);
        } else {
            // Any other loader result is the submit response.
            showSubmitSuccess((JumpReportModel) result);
        }
    }

    private void showSubmitSuccess(JumpReportModel report) {
        Bundle args = new Bundle();
        args.putSerializable("submit_competition", report.reportInfo);
        // The success page gets start and end in milliseconds, unlike the seconds in the request
        // body.
        args.putLong("submit_start_date", startCalendar.getTimeInMillis());
        args.putLong("submit_end_date", endCalendar.getTimeInMillis());
        args.putString("submit_jump_url", report.jumpUrl);
        args.putString("assign_matches_type", matchType);
        args.putString("submit_class_names", getClassNamesText());
        showFragment(AssignMatchSuccessFragment.newFragment(getActivity(), AssignMatchSuccessFragment.class, args,
                BaseUIFragment.AnimType.BOTTOM_TO_TOP));
        // 锦标赛列表收到后从第一页重新加载
        BroadcastUtils.sendBroadcast(new Intent("com.cyvorio.teacher_match_changed"));
    }

    private String getClassNamesText() {
        StringBuilder names = new StringBuilder();
        // Joins the selected class names with "、", e.g. "Class 1、Class 2"; the result is empty
        // when none is selected.
        for (ClassInfoItem item : classAdapter.getSelectedClasses()) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(item.className);
        }
        return names.toString();
    }
}
