/*
 * Renders one choice-style question row: a header, then optional text, audio and image, then an
 * answer area picked by the question's questionDim. getView fills a ChoiceHolder that is cached on
 * the row view. It hands the answer area to showText, showGrid or showOptions, and each of these
 * clears the shared optionContainer before adding a freshly built view. Dims 21 and 22 also move
 * the stem text to a second text view and add a button that shows or hides the answer explanation.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

import java.util.List;

public class ChoiceQuestionAdapter extends QuestionItemAdapter {
	public ChoiceQuestionAdapter(Context context, BaseAdapter parent,
			int viewType, QuestionInfo item) {
		super(context, parent, viewType, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is final so that the click listener created below can reach this row's views.
		final ChoiceHolder holder;
		if (convertView == null) {
			holder = new ChoiceHolder();
			convertView = View.inflate(context, R.layout.layout_question_info_choice, null);
			holder.dimText = (TextView) convertView.findViewById(R.id.question_dim);
			holder.contentText = (TextView) convertView.findViewById(R.id.question_content);
			holder.imageView = (ImageView) convertView.findViewById(R.id.question_image);
			holder.audioPlayer = (AudioAutoPlayWidget) convertView.findViewById(R.id.question_audio);
			holder.optionContainer = (LinearLayout) convertView.findViewById(R.id.option_list);
			holder.answerExplain = (TextView) convertView.findViewById(R.id.question_answerexplain);
			holder.moreButton = (TextView) convertView.findViewById(R.id.question_more);
			holder.contentText2 = (TextView) convertView.findViewById(R.id.question_content_2);
			// Views are looked up only when a row is inflated; a recycled row reuses the holder
			// stored as its tag.
			convertView.setTag(holder);
		} else {
			holder = (ChoiceHolder) convertView.getTag();
		}

		QuestionInfo item = getItem(position);
		QuestionInfo.ContentInfo content = item.content;
		// The header is the one-based position followed by the dimension name, e.g. parentIndex 2
		// gives a header starting with "3.".
		holder.dimText.setText((item.parentIndex + 1) + "." + item.dimName);
		// Each optional part sets its visibility in both branches, so a recycled row never keeps
		// text or media from the question it showed before.
		if (!TextUtils.isEmpty(content.text)) {
			holder.contentText.setText(content.text);
			holder.contentText.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(content.audio)) {
			holder.audioPlayer.setVisibility(View.VISIBLE);
			holder.audioPlayer.setAudioPath(item.content.audio);
		} else {
			holder.audioPlayer.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(content.image)) {
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(content.image, holder.imageView, R.drawable.default_image);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}

		// Dim 8 shows only the answer text and dim 21 shows an image grid. Any other dim shows a
		// list of text options, or no answer area when itemList is null.
		int dim = item.questionDim;
		switch (dim) {
		case 8:
			showText(holder, item);
			holder.optionContainer.setVisibility(View.VISIBLE);
			break;
		case 21:
			showGrid(holder, item);
			holder.optionContainer.setVisibility(View.VISIBLE);
			break;
		default:
			if (item.itemList != null) {
				showOptions(holder, item);
				holder.optionContainer.setVisibility(View.VISIBLE);
			} else {
				holder.optionContainer.setVisibility(View.GONE);
			}
			break;
		}

		// For dims 21 and 22 the stem moves to contentText2, which overrides the contentText
		// visibility set above. Every other dim hides the button, the explanation and the second
		// text.
		if (dim == 22 || dim == 21) {
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(content.text)) {
				holder.contentText2.setText(content.text);
				holder.contentText2.setVisibility(View.VISIBLE);
			} else {
				holder.contentText2.setVisibility(View.GONE);
			}
			holder.answerExplain.setText(item.answerExplain);
			// A new listener replaces the one from the row's previous binding; each tap flips the
			// explanation between shown and hidden.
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
		} else {
			holder.answerExplain.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
			holder.contentText2.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Builds a vertical list bound to OptionAdapter, which marks the option matching rightAnswer.
	 * removeAllViews runs first so a recycled container does not stack this list on top of earlier
	 * answer views. The transparent dividers are 10dp tall and serve only as spacing.
	 */
	private void showOptions(ChoiceHolder holder, QuestionInfo item) {
		holder.optionContainer.removeAllViews();
		AccuracListView listView = new AccuracListView(context);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0x00000000));
		listView.setDividerHeight(DensityUtils.dip2px(10));
		listView.setSelector(new ColorDrawable(0x00000000));
		OptionAdapter adapter = new OptionAdapter(context, item);
		listView.setAdapter(adapter);
		adapter.setItems(item.itemList);
		holder.optionContainer.addView(listView);
	}

	/**
	 * Lays the options out in a two-column grid with 10dp gaps and loads each option's
	 * questionItem as an image. A new adapter is built on each call, and its cells are inflated
	 * fresh each time with convertView ignored.
	 */
	private void showGrid(ChoiceHolder holder, final QuestionInfo item) {
		
		 final List<QuestionInfo.ItemInfo> items = item.itemList;
		holder.optionContainer.removeAllViews();
		AccuracGridView gridView = new AccuracGridView(context);
		gridView.setNumColumns(2);
		gridView.setCacheColorHint(0);
		gridView.setVerticalSpacing(DensityUtils.dip2px(10));
		gridView.setHorizontalSpacing(DensityUtils.dip2px(10));
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setAdapter(new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				return getOption(position);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			public QuestionInfo.ItemInfo getOption(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				QuestionInfo.ItemInfo option = getOption(position);
				View view = View.inflate(context, R.layout.layout_option_pic_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.option_pic);
				// A cell gets the selected background only when its itemCode equals rightAnswer
				// exactly; every other cell gets the normal background.
				ImageLoader.getInstance().displayImage(option.questionItem, imageView, R.drawable.default_image);
				//正确答案，选中背景
				if(option.itemCode.equals(item.rightAnswer)){
					view.setBackgroundResource(R.drawable.bg_option_selected);
				}else{
					view.setBackgroundResource(R.drawable.bg_option_normal);
				}
				return view;
			}
		});
		holder.optionContainer.addView(gridView);
	}

	/**
	 * Shows the right answer itself in parentheses instead of options, centred at size 16, e.g.
	 * rightAnswer "B" becomes "(B)".
	 */
	private void showText(ChoiceHolder holder, QuestionInfo item) {
		holder.optionContainer.removeAllViews();
		TextView textView = new TextView(context);
		textView.setText("(" + item.rightAnswer + ")");
		textView.setTextColor(context.getResources().getColor(R.color.color_text_main));
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		holder.optionContainer.addView(textView);
	}

	
	/**
	 * Caches the row's child views; moreButton and contentText2 become visible only for dims 21
	 * and 22.
	 */
	class ChoiceHolder {
		public TextView dimText;
		public TextView contentText;
		public ImageView imageView;
		public AudioAutoPlayWidget audioPlayer;
		public LinearLayout optionContainer;
		
		public TextView answerExplain;
		
		public TextView moreButton;
		
		public TextView contentText2;
	}
}
