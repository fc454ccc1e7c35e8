/*
 * Shows one student's answer summary for an exam inside a full-screen container. onCreate reads
 * the student, exam id and exam type from the arguments. onViewCreated sets the title, finds the
 * container and calls loadData. onProcess fetches a WordGroupResult from a URL built from those
 * fields, and onGet stores it and builds the result view. The arguments must be read before any
 * request runs, and the container must be found before onGet adds to it.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.exam.data.WordGroupResult;
import com.cyvorio.teacher.modules.homework.exam.widget.result.BaseExamResultView;
import com.cyvorio.teacher.modules.homework.exam.widget.result.ExamAccountResultView;

/**
 * 学生答题情况
 * 
 */
@SuppressWarnings("rawtypes")
public class ExamResultFragment extends BaseUIFragment<AssignTaskModel> {

	private StudentInfo studentInfo;
	private FrameLayout rootContainer;
	private int examId;
	private String examType;
	private WordGroupResult resultData;
	private BaseExamResultView resultView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setSlideable(true);
		setTitleStyle(0);
		// The arguments bundle must be present and must hold a StudentInfo under this key; any
		// other type fails the cast.
		studentInfo = (StudentInfo) getArguments().getSerializable("studentInfo");
		examId = getArguments().getInt("intent_exam_id");
		examType = getArguments().getString("intent_exam_type");
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		return View.inflate(getActivity(), R.layout.layout_exam_score_list, null);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		getUIFragmentHelper().getTitleBar().setTitle("学生答题情况");
		rootContainer = (FrameLayout) view.findViewById(R.id.rootView);
		loadData(1, 0, new Object[0]);
	}

	@Override
	public DataResult onProcess(int actionType, int requsetType, Object... params) {
		// studentId and examType are parsed before the type check, so both must be numeric strings
		// even when the second URL is used.
		String requestUrl = ApiUrls.getExamResultUrl(examId, Integer.parseInt(studentInfo.studentId),
				Integer.parseInt(examType));
		// Only the exact string "8" matches here: a type of "08" parses to 8 above but still takes
		// the general URL.
		if (examType.equals(String.valueOf(8))) {
			requestUrl = ApiUrls.getOneStudentResultUrl(String.valueOf(examId), studentInfo.studentId);
		}
		return new DataRequester<WordGroupResult>().get(requestUrl, new WordGroupResult());
	}

	@Override
	public void onGet(int actionType, int requsetType, DataResult result, Object... params) {
		super.onGet(actionType, requsetType, result, params);
		resultData = (WordGroupResult) result;
		setupResultView();
	}

	/**
	 * 显示答题结果
	 */
	private void setupResultView() {
		// Fields from the response are overwritten with the values passed in. finishedCount takes
		// the score, level the exam type, title the student name, and sectionCount the exam id.
		resultData.totalCount = studentInfo.totalCount;
		resultData.finishedCount = studentInfo.score;
		resultData.level = Integer.parseInt(examType);
		resultData.title = studentInfo.studentName;
		resultData.subject = studentInfo.subject;
		resultData.sectionCount = examId;
		
		// Each call creates a new view and adds it to the FrameLayout, where it is drawn over any
		// view added before.
		resultView = new ExamAccountResultView(this);
		resultView.setData(resultData);
		rootContainer.addView(resultView);
	}

}
