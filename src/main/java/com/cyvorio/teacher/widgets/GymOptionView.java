/*
 * An answer option tile. bindData shows a code letter, the option text and a background, and
 * setSelectResult then switches the tile to a right or wrong look with a result icon. Child views
 * are looked up in onFinishInflate, so the tile needs to be inflated from a layout holding those
 * ids.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.FormatUtils;

public class GymOptionView extends RelativeLayout {

	private TextView mTvCode;
	private TextView mTvValue;
	private ImageView mIvResult;
	
	public GymOptionView(Context context) {
		super(context);
	}
	
	public GymOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// Until inflation finishes, or if the layout lacks an id, the matching field stays null.
		// bindData tolerates that by skipping the missing view.
		super.onFinishInflate();
		mTvCode = (TextView) findViewById(R.id.gym_option_code);
		mTvValue = (TextView) findViewById(R.id.gym_option_value);
		mIvResult = (ImageView) findViewById(R.id.gym_option_result);
	}
	
	/**1、A B C D..
	 *2、选项文字
	 *3、选项背景**/
	public void bindData(String code, String value, int bgId) {
		if (mTvCode!=null) {
			FormatUtils.setText(mTvCode, code);
		}
		
		if (mTvValue!=null) {
			FormatUtils.setText(mTvValue, value);
		}
		
		this.setBackgroundResource(bgId);
	}
	
	/**
	 * 显示选择结果：正确或错误
	 */
	public void setSelectResult(boolean result) {
		
		if (mTvValue!=null) {
			mTvValue.setTextColor(getResources().getColor(R.color.white));
		}
		
		mTvCode.setVisibility(View.INVISIBLE);
		mIvResult.setVisibility(View.VISIBLE);
		
		if(result) {
			setBackgroundResource(R.drawable.bg_gym_question_option_right);
			mIvResult.setImageResource(R.drawable.icon_gym_option_right);
		}else {
			setBackgroundResource(R.drawable.bg_gym_question_option_wrong);
			mIvResult.setImageResource(R.drawable.icon_gym_option_wrong);
		}
		
	}
	
	/**
	 * Only changes visibility, so the icon shows whichever image was last set on mIvResult.
	 */
	public void showResultIcon() {
		mIvResult.setVisibility(View.VISIBLE);
	}

 
}
