/*
 * Renders one text answer option as a row with its code and text, and marks it against a right
 * answer and a user answer. The option is fixed at construction, and the layout is inflated and
 * filled right away. showResult is called afterwards to apply the marking.
 */
package com.cyvorio.teacher.modules.homework.exam.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.FormatUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 * 具体选项
 */
public class ExamOptionView extends RelativeLayout {
    private QuestionInfo.ItemInfo option;

    private RelativeLayout optionBg;
    private TextView codeView;
    private ImageView resultView;

    private String code;

    public ExamOptionView(Context context, QuestionInfo.ItemInfo option) {
        super(context);
        this.option = option;
        code = this.option.itemCode;
        initView();
    }

    /**
     * On tablets the row is at least 50dp high.
     */
    private void initView() {
        if (AssignTaskModel.isTablet(getContext()))
            setMinimumHeight(DensityUtils.dp2px(50.0F));
        inflate(getContext(), R.layout.view_exam_option, this);
        optionBg = (RelativeLayout) findViewById(R.id.rl_option_bg);
        codeView = (TextView) findViewById(R.id.tv_code);
        resultView = (ImageView) findViewById(R.id.iv_result);
        TextView textView = (TextView) findViewById(R.id.tv_content);

        FormatUtils.setFormattedText(codeView, option.itemCode);
        FormatUtils.setFormattedText(textView, option.questionItem);
    }

    /**
     * rightAnswer must be non-null, since equals is called on it. Example with right answer "B"
     * and user answer "A": option A hides its code and shows the wrong background and icon. B only
     * makes its result icon visible, keeping the layout's default image, and C is untouched. An
     * empty or null answer marks only the right option.
     */
    public void showResult(String rightAnswer, String answer) {
        if (!TextUtils.isEmpty(answer) && answer.equals(option.itemCode)) {
            codeView.setVisibility(INVISIBLE);
            resultView.setVisibility(VISIBLE);
            if (rightAnswer.equals(option.itemCode)) {
                optionBg.setBackgroundResource(R.drawable.bg_exam_question_option_right);
                resultView.setImageResource(R.drawable.icon_gym_option_right);
            } else {
                optionBg.setBackgroundResource(R.drawable.bg_exam_question_option_wrong);
                resultView.setImageResource(R.drawable.icon_gym_option_wrong);
            }

        } else if (rightAnswer.equals(option.itemCode)) {
            resultView.setVisibility(VISIBLE);
        }
    }

    public String getCode() {
        return code;
    }

}
