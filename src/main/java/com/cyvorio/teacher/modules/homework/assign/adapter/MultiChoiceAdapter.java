/*
 * Renders a grouped question item: a header with the range of sub-question numbers, an optional
 * audio player, an answer explanation that can be shown or hidden, and a nested list with one
 * entry per sub-question. Each sub-question entry holds its own OptionAdapter list that marks its
 * right answer. Nested adapters are rebuilt on every getView, so a recycled row always shows the
 * current item's sub-questions.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.widget.AccuracListView;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

/*
 * 多选题
 */
public class MultiChoiceAdapter extends QuestionItemAdapter {
	
	public MultiChoiceAdapter(Context context, BaseAdapter parent, int viewType, QuestionInfo item){
		super(context, parent, viewType, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MultiChoiceHolder holder;
		if(convertView == null){
			holder = new MultiChoiceHolder();
			convertView = View.inflate(context, R.layout.layout_question_multi_choice, null);
			convertView.setTag(holder);
			holder.dimText = (TextView) convertView.findViewById(R.id.question_dim);
			holder.answerExplain = (TextView) convertView.findViewById(R.id.question_answerexplain);
			holder.audioPlayer = (AudioAutoPlayWidget) convertView.findViewById(R.id.question_audio);
			holder.moreButton = (TextView) convertView.findViewById(R.id.question_more);
			holder.optionList = (AccuracListView) convertView.findViewById(R.id.listview);
		}else{
			holder = (MultiChoiceHolder) convertView.getTag();
		}
		
		QuestionInfo item = getItem(position);
		// The header spans the first and last sub-question, one-based, e.g. parentIndex 3 and 7
		// give "4-8". Without sub-questions it shows the item's own number followed by a dot.
		if(item.subQuestions!=null && item.subQuestions.size()>0){
			String indexRange = (item.subQuestions.get(0).parentIndex+1) +"-" + (item.subQuestions.get(item.subQuestions.size()-1).parentIndex+1);
			holder.dimText.setText(indexRange);
		}else{
			holder.dimText.setText((item.parentIndex + 1)+".");
		}
		
		holder.answerExplain.setText(item.answerExplain);
		// The listener is rebound on each bind, and each tap flips the explanation's visibility.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (holder.answerExplain.getVisibility() == View.VISIBLE) {
					holder.answerExplain.setVisibility(View.GONE);
				} else {
					holder.answerExplain.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The player is shown only when content exists and has a non-empty audio path. Otherwise
		// it is hidden, so a recycled row drops stale audio.
		if(item.content!=null && !TextUtils.isEmpty(item.content.audio)){
			holder.audioPlayer.setVisibility(View.VISIBLE);
			holder.audioPlayer.setAudioPath(item.content.audio);
		}else{
			holder.audioPlayer.setVisibility(View.GONE);
		}
		
		// Gives one nested row to each sub-question, in list order.
		MultiOptionAdapter optionAdapter = new MultiOptionAdapter(context);
		optionAdapter.setItems(item.subQuestions);
		holder.optionList.setAdapter(optionAdapter);
		
		return convertView;
	}
	
	/**
	 * Shared by the outer row and the nested rows; nested rows use only answerExplain, which holds
	 * their question text, and optionList.
	 */
	public class MultiChoiceHolder{
		public TextView dimText;
		public TextView answerExplain;
		public TextView moreButton;
		public AudioAutoPlayWidget audioPlayer;
		public AccuracListView optionList;
	}
	
	/**
	 * Binds each sub-question to a row with its numbered text and its own option list.
	 */
	private class MultiOptionAdapter extends ListDataAdapter<QuestionInfo>{

		public MultiOptionAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MultiChoiceHolder holder;
			if(convertView == null){
				holder = new MultiChoiceHolder();
				convertView = View.inflate(context, R.layout.layout_multi_option_item, null);
				convertView.setTag(holder);
				holder.answerExplain = (TextView) convertView.findViewById(R.id.question_text);
				holder.optionList = (AccuracListView) convertView.findViewById(R.id.listview);
			}else{
				holder = (MultiChoiceHolder) convertView.getTag();
			}
			
			QuestionInfo item = getItem(position);
			// Uses a fixed prompt when the sub-question has no text. In both cases the line starts
			// with the one-based number, e.g. parentIndex 0 gives "1. ".
			if(item.content!=null && !TextUtils.isEmpty(item.content.text)){
				holder.answerExplain.setText((item.parentIndex+1)+". "+item.content.text);
			}else{
				holder.answerExplain.setText((item.parentIndex+1)+". "+"从以下选项中选择正确答案");
			}
			
			OptionAdapter optionAdapter = new OptionAdapter(context, item);
			optionAdapter.setItems(item.itemList);
			holder.optionList.setAdapter(optionAdapter);
			return convertView;
		}
		
	}

}
