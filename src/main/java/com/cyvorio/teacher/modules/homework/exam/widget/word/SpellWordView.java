/*
 * Spelling question view: setData shows the prompt, the correct answer and the learner's typed
 * answer, hiding the answer field when that answer is null or empty; there is no audio to prepare.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.word;

import android.text.TextUtils;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 * 词汇拼写
 */

public class SpellWordView extends BaseExamWordView {
    //正确的答案
    private TextView rightAnswerView;
    //用户输入的答案
    private TextView inputView;
    //标题
    private TextView titleView;

    public SpellWordView(BaseUIFragment fragment) {
        super(fragment);
    }


    @Override
    public void initViews() {
        inflate(getContext(), R.layout.view_ew_spell, this);
        rightAnswerView = (TextView) findViewById(R.id.tv_right_answer);
        inputView = (TextView) findViewById(R.id.et_input);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void setData(QuestionInfo question) {
        this.question = question;
        //设置用户结果
        if (TextUtils.isEmpty(question.userAnswer.answer)) {
            inputView.setVisibility(GONE);
        } else {
            inputView.setText(question.userAnswer.answer);
            inputView.setVisibility(VISIBLE);
        }
        titleView.setText(question.content.text);
        rightAnswerView.setText(question.rightAnswer);
    }

    /**
     * Nothing to prepare: this view plays no audio.
     */
    @Override
    public void prepare() {

    }
}
