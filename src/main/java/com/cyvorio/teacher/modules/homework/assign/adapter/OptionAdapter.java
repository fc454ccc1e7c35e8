/*
 * Lists the options of one question, each showing its code and text. The option whose code equals
 * the question's rightAnswer gets an answer icon and a selected background. The question is given
 * at construction and the options through setItems.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

public class OptionAdapter extends ListDataAdapter<QuestionInfo.ItemInfo> {

	/**
	 * The question whose rightAnswer decides which option is highlighted; it is public, so it can
	 * be swapped before the next refresh.
	 */
	public QuestionInfo question;

	public OptionAdapter(Context context, QuestionInfo question) {
		super(context);
		this.question = question;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionHolder holder = null;
		if (convertView == null) {
			holder = new OptionHolder();
			convertView = View.inflate(context, R.layout.layout_option_view, null);
			convertView.setTag(holder);
			holder.code = (TextView) convertView.findViewById(R.id.option_code);
			holder.value = (TextView) convertView.findViewById(R.id.option_value);
			holder.answerIcon = (ImageView) convertView.findViewById(R.id.option_answer);
			holder.optionView = (RelativeLayout) convertView.findViewById(R.id.option_view);
		} else {
			holder = (OptionHolder) convertView.getTag();
		}
		QuestionInfo.ItemInfo info = getItem(position);
		holder.code.setText(info.itemCode);
		holder.value.setText(info.questionItem);
		// Only an exact string match counts: a rightAnswer holding several codes, say "AB",
		// highlights none of the single-code options. Both branches reset the icon and background,
		// so recycled rows are cleared.
		if (question.rightAnswer.equals(info.itemCode)) {
			holder.answerIcon.setVisibility(View.VISIBLE);
			holder.optionView.setBackgroundResource(R.drawable.bg_option_selected);
		} else {
			holder.answerIcon.setVisibility(View.GONE);
			holder.optionView.setBackgroundResource(R.drawable.bg_option_normal);
		}
		return convertView;
	}

	public class OptionHolder {
		public TextView code;
		public TextView value;
		public ImageView answerIcon;
		public RelativeLayout optionView;
	}
}
