/*
 * Shows the statistics of one unit in two tables, an exam table and a question-type result table,
 * for either the whole class or one student. An empty student_id argument means the class-wide
 * page inside AnalysisScrollFragment, which loads at once from the unit-detail URL; a non-empty
 * one means a separate slideable page titled with the student's name, which loads after 200ms from
 * the student-detail URL and adds student_id to the request. onGet passes the ExamDetailModel to
 * showData, which shows the content, fills the block and column titles and hands examList and
 * resultList to the two adapters.
 */
package com.cyvorio.teacher.modules.classes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ExamDetailModel;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.MaxHightListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业分析(按照小题的正确率统计的详细页面)
 */
public class AnalysisUnitFragment extends BaseUIFragment<AssignTaskModel> {
    /**单元信息*/
    private UnitInfo unit;
    private int type;
    private String classId;
    /** 教材信息*/
    private String editionId;
    private String bookId;
    private String studentId;
    private ScrollView scrollView;
    private View content;
    private TextView block0Title;
    private TextView block1Title;
    private TextView testColumn0;
    private TextView testColumn1;
    private TextView testColumn2;
    private TextView testColumn3;
    private com.cyvorio.teacher.modules.classes.adapter.TestDataAdapter testDataAdapter;
    private com.cyvorio.teacher.modules.classes.adapter.QuestionTypeAdapter typeAdapter;
    private TextView typeColumn0;
    private TextView typeColumn1;
    private TextView typeColumn2;
    private TextView typeColumn3;
    private String studentName;
    private MaxHightListView testDataList;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        unit = (UnitInfo) getArguments().getSerializable("Unit");
        type = getArguments().getInt("type");
        classId = getArguments().getString("class_id");
        editionId = getArguments().getString("edition_id");
        bookId = getArguments().getString("book_id");
        studentId = getArguments().getString("student_id");
        studentName = getArguments().getString("student_name");
        // The mode is chosen by a non-empty student id alone; AnalysisScrollFragment passes an
        // empty string, AnalysisStuListFragment a real id.
        if (TextUtils.isEmpty(studentId)) {
            setSlideable(false);
            setTitleStyle(TITLE_STYLE_EMBEDDED);
        } else {
            setSlideable(true);
            // The student page uses title style 0 instead of the embedded style; onViewCreatedImpl
            // then sets its title bar text to the student's name.
            setTitleStyle(0);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_analysis_unit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title needs both id and name; with an id but no name the title bar keeps its default
        // text.
        if (!TextUtils.isEmpty(studentId) && !TextUtils.isEmpty(studentName)) {
            getUIFragmentHelper().getTitleBar().setTitle(studentName);
        }

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        content = view.findViewById(R.id.content);
        block0Title = (TextView) view.findViewById(R.id.block0_title);
        block1Title = (TextView) view.findViewById(R.id.block1_title);

        testColumn0 = (TextView) view.findViewById(R.id.test_column0);
        testColumn1 = (TextView) view.findViewById(R.id.test_column1);
        testColumn2 = (TextView) view.findViewById(R.id.test_column2);
        testColumn3 = (TextView) view.findViewById(R.id.test_column3);
        typeColumn0 = (TextView) view.findViewById(R.id.type_column0);
        typeColumn1 = (TextView) view.findViewById(R.id.type_column1);
        typeColumn2 = (TextView) view.findViewById(R.id.type_column2);
        typeColumn3 = (TextView) view.findViewById(R.id.type_column3);

        testDataList = (MaxHightListView) view.findViewById(R.id.test_data_info_list);
        ListView typeList = (ListView) view.findViewById(R.id.question_type_info_list);

        // QuestionTypeAdapter is given the analysis type as well, as showColumns changes the type
        // table's columns by it.
        typeAdapter = new com.cyvorio.teacher.modules.classes.adapter.QuestionTypeAdapter(getActivity(), type);
        typeList.setAdapter(typeAdapter);
        testDataAdapter = new com.cyvorio.teacher.modules.classes.adapter.TestDataAdapter(getActivity());
        testDataList.setAdapter(testDataAdapter);

        // Only the student page delays its first load; the class-wide page inside the pager loads
        // as soon as its view exists.
        if (!TextUtils.isEmpty(studentId)) {
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData(1);
                }
            }, 200);
        } else {
            loadData(1);
        }
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        // The URL and the optional student_id key use the same emptiness test as onCreateImpl, so
        // one page never mixes the two modes.
        String url = TextUtils.isEmpty(studentId) ? ApiUrls.getAnalysisUnitDetailUrl()
                : ApiUrls.getAnalysisStudentDetailUrl();
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("type", this.type);
            paramsJsonObject.put("class_id", classId);
            paramsJsonObject.put("edition_id", this.editionId);
            paramsJsonObject.put("book_id", this.bookId);
            paramsJsonObject.put("unit_id", unit.unitId);
            if (!TextUtils.isEmpty(studentId)) {
                paramsJsonObject.put("student_id", studentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DataRequester<ExamDetailModel>().post(url,
                paramsJsonObject.toString(), new ExamDetailModel());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        showData((ExamDetailModel) result);
    }

    private void showData(ExamDetailModel result) {
        // The content is shown here, once a result arrives.
        content.setVisibility(View.VISIBLE);

        // examTitle heads the table fed by examList, and resultTitle the one fed by resultList.
        block0Title.setText(result.examTitle);
        block1Title.setText(result.resultTitle);

        showColumns(result);

        // 超过5条时限制列表高度，并在列表内滑动
        if (result.examList.size() > 5) {
            // The cap is 205dp converted to pixels; with five rows or fewer no cap is set here.
            testDataList.setMaxHight(DensityUtils.dip2px(getActivity(), 205));
            // With the list capped, touches on it stop the outer ScrollView from intercepting
            // until an ACTION_UP, so a drag scrolls the list's own rows; returning false leaves
            // the event to the list's normal handling.
            testDataList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
        }
        // testDataAdapter (a TestDataAdapter) shows examList, and typeAdapter (a
        // QuestionTypeAdapter) shows resultList.
        testDataAdapter.setItems(result.examList);
        typeAdapter.setItems(result.resultList);
    }

    private void showColumns(ExamDetailModel result) {
        // Needs at least four exam subtitles and at least three result subtitles, or four when
        // type is not 3; for type 3 the fourth type column is hidden and its subtitle is not read.
        if (result != null) {
            testColumn0.setText(result.examSubTitles.get(0));
            testColumn1.setText(result.examSubTitles.get(1));
            testColumn2.setText(result.examSubTitles.get(2));
            testColumn3.setText(result.examSubTitles.get(3));
            typeColumn0.setText(result.resultSubTitles.get(0));
            typeColumn1.setText(result.resultSubTitles.get(1));
            typeColumn2.setText(result.resultSubTitles.get(2));
            if (type == 3) {
                typeColumn3.setVisibility(View.GONE);
            } else {
                typeColumn3.setText(result.resultSubTitles.get(3));
            }
        }
    }

}
