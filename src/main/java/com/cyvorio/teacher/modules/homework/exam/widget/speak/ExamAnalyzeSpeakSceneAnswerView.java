/*
 * Shows one scene question's analysis: the prompt text and audio, the reference texts, and grids
 * of collected answers. setData fills the fixed parts. It then either draws answers already held
 * on the question or, for the class-wide case with dimension 34, fetches the answer list on a
 * background task and draws it on return. fillAnswer draws the answers for both routes.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.speak;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.homework.exam.adapter.SpeakAnswerAdapter;
import com.cyvorio.teacher.modules.homework.exam.data.AnswerListResult;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

/**
 *情景 答案分析View
 */
public class ExamAnalyzeSpeakSceneAnswerView extends ExamAnalyzeSpeakBaseView {

	@Bind(R.id.tv_Content)
	TextView mTvContent;
	@Bind(R.id.iv_content_play_sound)
	AudioAutoPlayWidget mIvContentPlaySound;
	@Bind(R.id.normal_grid)
	AccuracGridView normalGrid;
	@Bind(R.id.supply_grid)
	AccuracGridView supplyGrid;
	@Bind(R.id.supply_title)
	TextView supplyTitle;
	@Bind(R.id.empty_text)
	TextView emptyText;
	@Bind(R.id.lv_orignal_content)
	View mOriginal;
	@Bind(R.id.lv_answerexplain)
	View mExamplain;
	@Bind(R.id.tv_origin)
	TextView mOriginContent;
	@Bind(R.id.tv_explain)
	TextView mAnswerExplain;
	@Bind(R.id.tv_submit_count)
	TextView submitCount;

	private QuestionInfo question;

	private LoadAnswerTask loadTask;
	public int examId;

	public ExamAnalyzeSpeakSceneAnswerView(BaseUIFragment fragment) {
		super(fragment);
	}

	@Override
	public void inflateLayout() {
		inflate(fragment.getActivity(), R.layout.layout_exam_analyze_speak_scene_answer, this);
	}

	public void setExamID(int examId) {
		this.examId = examId;
	}

	@Override
	public void setData(QuestionInfo question) {
		this.question = question;
		if(TextUtils.isEmpty(question.content.text)) {
			mTvContent.setVisibility(GONE);
		} else {
			mTvContent.setText(question.content.text);
		}

		mIvContentPlaySound.setAudioPath(question.content.audio);
		// The answerExplain text goes into the block bound as mOriginal, and the right-answer text
		// goes into mAnswerExplain.
		if (TextUtils.isEmpty(question.answerExplain)) {
			mOriginal.setVisibility(GONE);
		} else {
			mOriginContent.setText(question.answerExplain);
			mOriginal.setVisibility(VISIBLE);
		}

		if (TextUtils.isEmpty(question.rightAnswer)) {
			mExamplain.setVisibility(GONE);
		} else {
			mAnswerExplain.setText(question.getRightAnswerText());
		}

		// Answers come from the question already held when viewing a single student or when the
		// dimension is not 34; only the remaining case loads from the network.
		if(fromOneStudent || question.questionDim != 34) {
			fillAnswer(question);
        } else {
			loadTask = new LoadAnswerTask();
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
			// each page's load run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		}
	}

	private void fillAnswer(QuestionInfo question) {
		if(question.answerResult != null && question.answerResult.normalAnswers.size() > 0){
			this.normalGrid.setVisibility(View.VISIBLE);
			SpeakAnswerAdapter normalAdapter = new SpeakAnswerAdapter(fragment.getActivity());
			this.normalGrid.setAdapter(normalAdapter);
			normalAdapter.setItems(question.answerResult.normalAnswers);
		} else {
			this.normalGrid.setVisibility(View.GONE);
		}
		// The supply grid and title are only shown here, never hidden, so with no supply answers
		// they keep the layout's own visibility.
		if(question.answerResult != null && question.answerResult.supplyAnswers.size() > 0) {
			this.supplyGrid.setVisibility(View.VISIBLE);
			this.supplyTitle.setVisibility(View.VISIBLE);
			SpeakAnswerAdapter supplyAdapter = new SpeakAnswerAdapter(fragment.getActivity());
			this.supplyGrid.setAdapter(supplyAdapter);
			supplyAdapter.setItems(question.answerResult.supplyAnswers);
		}
		if(fromOneStudent){
			this.submitCount.setVisibility(View.GONE);
		} else if(question.answerResult == null || question.answerResult.totalCount == 0) {
			this.submitCount.setVisibility(View.GONE);
		} else {
			// With finishCount 12 and totalCount 30 this reads 已提交 12/30; a total of 0 hides the
			// count instead.
			this.submitCount.setText("已提交 " + question.answerResult.finishCount + "/" + question.answerResult.totalCount);
			this.submitCount.setVisibility(View.VISIBLE);
		}
		// A missing result, or two empty lists, shows the empty text. For a single student the
		// text becomes a not-answered message; otherwise the layout's text stays.
		if (question.answerResult == null || (question.answerResult.normalAnswers.size() == 0 && question.answerResult.supplyAnswers.size() == 0)) {
			this.emptyText.setVisibility(VISIBLE);
			if(fromOneStudent) {
				this.emptyText.setText("此题学生未作答");
			}
		}

	}

	private class LoadAnswerTask extends AsyncTask<Object, Object, DataResult> {

		@Override
		protected DataResult doInBackground(Object... params) {
			return loadData(params);
		}

		protected DataResult loadData(Object... params) {
			// questionId is parsed as an int before the exam-type check, so it must be numeric on
			// both paths. examType must also be set, as the page builder does, or equals throws.
			String url = ApiUrls.getAnswerListUrl(examId,
					Integer.parseInt(question.questionId));

			if(examType.equals(String.valueOf(8))) {
				url = ApiUrls.getExamAnswerListUrl(String.valueOf(examId),
						question.questionId);
			}

			DataRequester requester = new DataRequester<>();
			return requester.get(url,
					new AnswerListResult(), -1L);
		}

		@Override
		protected void onPostExecute(DataResult result) {
			onLoaded(result);
		}

		protected void onLoaded(DataResult result) {
			super.onPostExecute(result);
			// Runs on the main thread; a successful result is stored on the question and then
			// drawn.
			if (!this.isCancelled() && result != null && result.isSuccess()) {
				question.answerResult = (AnswerListResult) result;
				fillAnswer(question);
			}
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// super has just unbound the view fields to null. Cancelling stops a finished load from
		// drawing into them, since a cancelled AsyncTask skips onPostExecute.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

}
