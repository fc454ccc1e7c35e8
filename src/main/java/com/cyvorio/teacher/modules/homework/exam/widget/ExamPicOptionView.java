/*
 * Picture answer option used as a reusable grid cell. The layout is built once in the constructor,
 * and setData loads the option's questionItem as an image with a default placeholder. showResult
 * then marks the cell the same way the text options are marked. setData must run before
 * showResult, which reads option.itemCode.
 */
package com.cyvorio.teacher.modules.homework.exam.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

public class ExamPicOptionView extends RelativeLayout {

    private ImageView picView;
    private ImageView resultView;

    private QuestionInfo.ItemInfo option;

    public ExamPicOptionView(Context context) {
        super(context);
        initView();
    }

    public void setData(QuestionInfo.ItemInfo option) {
        this.option = option;
        ImageLoader.getInstance().displayImage(this.option.questionItem, picView, R.drawable.default_image);
    }

    private void initView() {
        if (AssignTaskModel.isTablet(getContext()))
            setMinimumHeight(DensityUtils.dp2px(50.0F));
        inflate(getContext(), R.layout.view_exam_pic_option, this);
        picView = (ImageView) findViewById(R.id.iv_pic);
        resultView = (ImageView) findViewById(R.id.iv_result);
    }

    /**
     * A chosen option gets a green background and the right icon if it equals rightAnswer,
     * otherwise red and the wrong icon. An unchosen right option only shows its icon. rightAnswer
     * must be non-null.
     */
    public void showResult(String rightAnswer, String answer) {
        if (!TextUtils.isEmpty(answer) && answer.equals(option.itemCode)) {
            resultView.setVisibility(VISIBLE);
            if(rightAnswer.equals(option.itemCode)) {
                picView.setBackgroundResource(R.drawable.bg_exam_listen_green);
                resultView.setImageResource(R.drawable.ic_exam_listen_right);
            }else {
                picView.setBackgroundResource(R.drawable.bg_exam_listen_red);
                resultView.setImageResource(R.drawable.ic_exam_listen_wrong);
            }
        }else if(rightAnswer.equals(option.itemCode)) {
            resultView.setVisibility(VISIBLE);
        }
    }
}
