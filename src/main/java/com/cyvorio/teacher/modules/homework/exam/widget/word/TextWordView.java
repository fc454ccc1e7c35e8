/*
 * Choice question view whose prompt is text or an image. setData first chooses between title text
 * and a loaded picture. It then shows or hides the explanation block by question type, and finally
 * appends one ExamOptionView per item, marked against the right and user answers. prepare does
 * nothing.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.word;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.ExamOptionView;

import java.util.List;

/**
 * 作业批改 中文-英语短文选择，图片选择
 */

public class TextWordView extends BaseExamWordView {

    //标题
    private TextView titleView;
    //标题是图片时，图片显示
    private ImageView picView;
    //选项
    private LinearLayout optionsLayout;
    //中文
    private TextView explainView;
    private TextView explainTitleView;

    public TextWordView(BaseUIFragment fragment) {
        super(fragment);
    }

    @Override
    public void initViews() {
        inflate(getContext(), R.layout.view_ew_text, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        picView = (ImageView) findViewById(R.id.iv_pic);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
        explainView = (TextView) findViewById(R.id.tv_explain);
        explainTitleView = (TextView) findViewById(R.id.tv_explain_title);
    }

    @Override
    public void setData(QuestionInfo question) {
        this.question = question;
        showTitleOrImage();
        addOptions();
    }

    @Override
    public void prepare() {

    }

    //这里判断是文字还是图片，把中文显示隐藏
    private void showTitleOrImage() {
        String title = question.content.text;
        // Any text containing "http:" is treated as an image URL and passed whole to ImageLoader,
        // with default_image as the placeholder.
        if (title.contains("http:")) {
            titleView.setVisibility(GONE);
            picView.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(title, picView, R.drawable.default_image);
        } else {
            picView.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
            titleView.setText(question.content.text);
        }
        //题型为41时显示底部中文解析
        if (question.questionDim == 41) {
            // The explanation and its heading are shown or hidden together; an empty or null
            // answerExplain hides both.
            if (!TextUtils.isEmpty(question.answerExplain)) {
                explainView.setText(question.answerExplain);
                explainView.setVisibility(VISIBLE);
                explainTitleView.setVisibility(VISIBLE);
            } else {
                explainView.setVisibility(GONE);
                explainTitleView.setVisibility(GONE);
            }
            // Type 41 left-aligns the title above the explanation; every other type centers it and
            // hides the explanation block.
            titleView.setGravity(Gravity.LEFT);
        } else {
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            explainView.setVisibility(GONE);
            explainTitleView.setVisibility(GONE);
        }
    }

    /**
     * Same as in ListenWordView: one option per item, each given the same right and user answers,
     * so userAnswer must be non-null.
     */
    private void addOptions() {
        List<QuestionInfo.ItemInfo> itemInfoList = question.itemList;
        for (int i = 0; i < itemInfoList.size(); i++) {
            QuestionInfo.ItemInfo itemInfo = itemInfoList.get(i);
            ExamOptionView examOptionView = new ExamOptionView(getContext(), itemInfo);
            examOptionView.showResult(question.rightAnswer, question.userAnswer.answer);
            optionsLayout.addView(examOptionView);
        }
    }

}
