/*
 * Shows a short-section speaking question's analysis from data already on the question, with no
 * network load. It covers the prompt text, the answer explanation for dimension 33, the submitted
 * count, and grids of normal and supply answers, all set in one pass of setData.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.speak;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.adapter.SpeakAnswerAdapter;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 *
 * 语音题目的，答案分析的View
 */
public class ExamAnalyzeSpeakShortSectionView extends ExamAnalyzeSpeakBaseView {
	@Bind(R.id.tv_short_section_content)
	TextView mTvShortSectionContent;
	@Bind(R.id.tv_anser_content)
	TextView mTvAnserContent;
	@Bind(R.id.ll_answer_content)
	LinearLayout mLlAnswerContent;
	@Bind(R.id.tv_play_sound_des)
	TextView mTvPlaySoundDes;
	@Bind(R.id.normal_grid)
	AccuracGridView normalGrid;
	@Bind(R.id.supply_grid)
	AccuracGridView supplyGrid;
	@Bind(R.id.supply_title)
	TextView supplyTitle;
	@Bind(R.id.empty_text)
	TextView emptyText;
	@Bind(R.id.tv_submit_count)
	TextView submitCount;

	public ExamAnalyzeSpeakShortSectionView(BaseUIFragment fragment) {
		super(fragment);
	}

	@Override
	public void inflateLayout() {
		inflate(fragment.getActivity(), R.layout.layout_exam_analyze_speak_short_section, this);
	}

	@Override
	public void setData(QuestionInfo question) {
		if (question.questionDim == 33) {//题型的维度为33时显示原文
			mLlAnswerContent.setVisibility(VISIBLE);
			mTvAnserContent.setText(question.answerExplain);
			// Scrolling movement lets a long explanation scroll inside its own text view.
			mTvAnserContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			mTvPlaySoundDes.setText("学生发音");
		} else {
			mLlAnswerContent.setVisibility(GONE);
			mTvPlaySoundDes.setText("学生发音");
		}

		// Dimension 30 text is reformatted. For {{name:Tom}}Hi{{name:Amy}}Bye the first marker is
		// dropped, later markers become line breaks and each }} becomes a colon, giving Tom:Hi and
		// then Amy:Bye on the next line.
		if (question.questionDim == 30) {
			mTvShortSectionContent.setText(question.content.text
					.replaceFirst("\\{\\{name:", "")
					.replaceAll("\\{\\{name:", "\n")
					.replaceAll("\\}\\}", ":"));
		} else {
			mTvShortSectionContent.setText(question.content.text);
		}

		if(question.answerResult != null && question.answerResult.normalAnswers.size() > 0) {
			this.normalGrid.setVisibility(View.VISIBLE);
			SpeakAnswerAdapter normalAdapter = new SpeakAnswerAdapter(fragment.getActivity());
			this.normalGrid.setAdapter(normalAdapter);
			normalAdapter.setItems(question.answerResult.normalAnswers);
		} else {
			this.normalGrid.setVisibility(View.GONE);
		}
	    // Hidden for a single student and when totalCount is 0; otherwise the text reads 已提交
	    // finish/total.
	    if(fromOneStudent) {
			this.submitCount.setVisibility(View.GONE);
		} else if(question.answerResult == null || question.answerResult.totalCount == 0) {
			this.submitCount.setVisibility(View.GONE);
		} else {
			this.submitCount.setText("已提交 " + question.answerResult.finishCount + "/" + question.answerResult.totalCount);
			this.submitCount.setVisibility(View.VISIBLE);
		}
		// The supply grid and title are only ever made visible here, so without supply answers the
		// layout's default visibility stands.
		if(question.answerResult != null && question.answerResult.supplyAnswers.size() > 0) {
			this.supplyGrid.setVisibility(View.VISIBLE);
			this.supplyTitle.setVisibility(View.VISIBLE);
			SpeakAnswerAdapter supplyAdapter = new SpeakAnswerAdapter(fragment.getActivity());
			this.supplyGrid.setAdapter(supplyAdapter);
			supplyAdapter.setItems(question.answerResult.supplyAnswers);
		}
		// Shown when there is no result or both lists are empty. A single student gets a
		// not-answered message in place of the layout's text.
		if(question.answerResult == null || (question.answerResult.normalAnswers.size() == 0 && question.answerResult.supplyAnswers.size() == 0)) {
			this.emptyText.setVisibility(VISIBLE);
			if(fromOneStudent) {
				this.emptyText.setText("此题学生未作答");
			}
		}
	}

}
