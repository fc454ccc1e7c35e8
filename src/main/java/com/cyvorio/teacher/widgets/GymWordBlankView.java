/*
 * Lays out a fill-in-the-blank word as two rows of single-character cells. mLayoutBlank repeats
 * the content with each "_" on a highlighted cell, and mGridBlank shows the same word with each
 * "_" replaced by the next answer character. Children are found in onFinishInflate, so the view is
 * meant to be inflated from a layout.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionBlankBean;

public class GymWordBlankView extends RelativeLayout {
	
	/**填空题*/
	private LinearLayout mLayoutBlank;
	private LinearLayout mGridBlank;
	
	public GymWordBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLayoutBlank = (LinearLayout) findViewById(R.id.gym_question_blank_layout);
		mGridBlank = (LinearLayout) findViewById(R.id.gym_question_blank_gridview);
	}
	
	public void showQuestion(QuestionBlankBean questionBlankBean) {
		// Both rows are cleared first, so calling showQuestion again replaces the previous word
		// instead of appending to it.
		mLayoutBlank.removeAllViews();
		mGridBlank.removeAllViews();
		mGridBlank.setOrientation(LinearLayout.HORIZONTAL);
		
		String text = questionBlankBean.content;
		String answer = questionBlankBean.answer;
		// blankCount indexes answer: the n-th "_" in content takes answer's n-th character. answer
		// therefore needs at least as many characters as content has underscores, or charAt
		// throws. Example: content "c_t" with answer "a" gives a top row c,_,t and a bottom row
		// c,a,t.
		int blankCount = 0;
		for(int i=0; i<text.length(); i++) {
			//隔开
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			// One params object with a 1dp margin on each side serves both rows' cells for this
			// character.
			lp.leftMargin = lp.rightMargin = DensityUtils.dipToPx(1f);
			
			TextView tvChar = createCharView();
			TextView tvResult = createCharView();
			tvResult.setTextSize(23f);
			if("_".equals(text.substring(i, i+1))) {
				tvChar.setText("_");
				tvChar.setTextColor(getResources().getColor(R.color.white));
				tvChar.setBackgroundResource(R.drawable.icon_gym_blank_wrong);
				
				tvResult.setText(String.valueOf(answer.charAt(blankCount)));
				tvResult.setTextColor(getResources().getColor(R.color.color_main_app));
				blankCount++;
			}else {
				tvChar.setText(String.valueOf(text.charAt(i)));
				tvResult.setText(String.valueOf(text.charAt(i)));
			}
			
			mLayoutBlank.addView(tvChar, lp);
			mGridBlank.addView(tvResult, lp);
		}
	}
	
	/**
	 * Base cell with centred bold text at 27 sp in the question colour. The answer row shrinks its
	 * cells to 23 sp.
	 */
	private TextView createCharView() {
		TextView tvChar = new TextView(getContext());
		tvChar.setGravity(Gravity.CENTER);
		tvChar.setTextColor(getResources().getColor(R.color.color_gym_question_content));
		tvChar.setTextSize(27f);
		tvChar.setTypeface(Typeface.DEFAULT_BOLD);
		return tvChar;
	}

 
}
