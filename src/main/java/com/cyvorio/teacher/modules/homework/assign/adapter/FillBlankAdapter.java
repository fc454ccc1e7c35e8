/*
 * Binds one fill-in-the-blank question for display: a numbered type title, the stem with each
 * blank filled by its right answer and locked, an optional collapsible explanation and an optional
 * audio player. getView reuses views through FillBlankHolder and resets each of these parts on
 * every bind, since a recycled row may still hold another question's state.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsabex.coretext.block.EditableBlank;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.BlankParser;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;
import com.cyvorio.teacher.widgets.ExamQuestionTextView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 填空题（questionDim 30、31、33）：题干中的空显示正确答案，附录音和解析
 */
public class FillBlankAdapter extends QuestionItemAdapter {

	public FillBlankAdapter(Context context, BaseAdapter parent, int viewType, QuestionInfo item) {
		super(context, parent, viewType, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// final so the click listener below can reach this row's holder.
		final FillBlankHolder holder;
		if (convertView == null) {
			holder = new FillBlankHolder();
			convertView = View.inflate(context, R.layout.layout_question_speak_blank, null);
			holder.dimText = (TextView) convertView.findViewById(R.id.question_dim);
			holder.moreButton = (TextView) convertView.findViewById(R.id.question_more);
			holder.answerExplain = (TextView) convertView.findViewById(R.id.question_answerexplain);
			holder.blankText = (ExamQuestionTextView) convertView.findViewById(R.id.question_text);
			holder.audioPlayer = (AudioAutoPlayWidget) convertView.findViewById(R.id.question_audio);
			convertView.setTag(holder);
		} else {
			holder = (FillBlankHolder) convertView.getTag();
		}

		QuestionInfo item = getItem(position);
		// parentIndex is zero-based, so index 0 shows as "1.".
		holder.dimText.setText((item.parentIndex + 1) + "." + item.dimName);

		QuestionInfo.ContentInfo content = item.content;
		// Missing content or text gives an empty stem.
		fillBlanks(holder, item, content == null || content.text == null ? "" : content.text);

		// The explanation starts collapsed; the more button is shown only when there is one.
		holder.answerExplain.setVisibility(View.GONE);
		if (TextUtils.isEmpty(item.answerExplain)) {
			holder.moreButton.setVisibility(View.GONE);
		} else {
			holder.answerExplain.setText(item.answerExplain);
			holder.moreButton.setVisibility(View.VISIBLE);
			// The listener is set again on each bind, so it toggles the explanation of the
			// question bound last.
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.answerExplain.setVisibility(
							holder.answerExplain.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
		}

		if (content != null && !TextUtils.isEmpty(content.audio)) {
			holder.audioPlayer.setVisibility(View.VISIBLE);
			holder.audioPlayer.setAudioPath(content.audio);
		} else {
			// Hidden when there is no audio path, so a reused row does not show the previous
			// question's player.
			holder.audioPlayer.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The stem marks blanks as {{n}}. rightAnswer is a JSON object keyed by n, or one plain answer
	 * for every blank; only the text before "{{|}}" is shown, read-only.
	 */
	private void fillBlanks(FillBlankHolder holder, QuestionInfo item, String text) {
		String stem = BlankParser.getInstance().parseBlanks(text);
		holder.blankText.setText(stem)
				.setTextColor(context.getResources().getColor(R.color.color_text_main))
				.setTextSize(40)
				.show();

		JSONObject answers = null;
		try {
			// A null rightAnswer throws NullPointerException here and takes the plain path, which
			// then gives every blank an empty string.
			answers = new JSONObject(item.rightAnswer);
		} catch (JSONException | NullPointerException e) {
			// a plain answer, not keyed by blank
		}
		// Blanks are read back from the view after show(), so they come from the stem set just
		// above.
		for (EditableBlank blank : holder.blankText.getEditableList()) {
			// Keyed answers are looked up by the blank's index, and a missing key gives an empty
			// string; e.g. {"1":"cat","2":"dog"} puts "dog" in blank 2, while a plain "cat" fills
			// every blank with "cat".
			String answer = answers != null ? answers.optString(String.valueOf(blank.getIndex()))
					: (item.rightAnswer == null ? "" : item.rightAnswer);
			int splitIndex = answer.indexOf("{{|}}");
			// Text after the marker is dropped, e.g. "colour{{|}}color" shows "colour"; a marker
			// at the very start is left in place.
			if (splitIndex > 0) {
				answer = answer.substring(0, splitIndex);
			}
			blank.setEditable(false);
			blank.setColor(context.getResources().getColor(R.color.color_main_app));
			blank.setText(answer);
		}
	}

	class FillBlankHolder {
		public TextView dimText;
		public ExamQuestionTextView blankText;
		public AudioAutoPlayWidget audioPlayer;
		public TextView answerExplain;
		public TextView moreButton;
	}
}
