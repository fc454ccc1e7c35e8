/*
 * Shows one grammar question: onViewCreated finds the container and fills it with a TextWordView
 * built from the question held by ExamBaseFragment.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.grammar;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamBaseFragment;
import com.cyvorio.teacher.modules.homework.exam.widget.word.BaseExamWordView;
import com.cyvorio.teacher.modules.homework.exam.widget.word.TextWordView;

/**
 * 语法部分答题界面
 * 
 */
public class ExamGrammarFragment extends ExamBaseFragment {

	RelativeLayout rlContainer;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitleStyle(TITLE_STYLE_EMBEDDED);
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		return View.inflate(getActivity(), R.layout.fragment_exam_word, null);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
		addWordView();
	}

	/**
	 * 动态添加答题view
	 */
	private void addWordView() {
		int dimIndex = question.questionDim;

		BaseExamWordView wordView = null;
		// The view is a TextWordView whatever the question's dimension.
		wordView = new TextWordView(this);
		// question is inherited and must already be set when onViewCreated runs.
		wordView.setData(question);

		// MATCH_PARENT on both axes makes the answer view fill rlContainer.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlContainer.addView(wordView, params);
	}

}
