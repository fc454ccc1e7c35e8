/*
 * Listen-and-choose question view: setData stores the question and adds one ExamOptionView per
 * item. prepare hands the question's audio path to the embedded play widget, which plays it only
 * when tapped.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.word;

import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.ExamOptionView;

import java.util.List;

/**
 * 作业批改-听声音选择
 */
public class ListenWordView extends BaseExamWordView {
    private AudioAutoPlayWidget audioWidget;
    private LinearLayout optionsLayout;

    public ListenWordView(BaseUIFragment fragment) {
        super(fragment);
    }

    @Override
    public void initViews() {
        inflate(getContext(), R.layout.view_ew_listen, this);
        audioWidget = (AudioAutoPlayWidget) findViewById(R.id.auto_play_audio_twice);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
    }

    @Override
    public void setData(QuestionInfo question) {
        this.question = question;
        addOptions();
    }

    @Override
    public void prepare() {
        // Does nothing until setData has supplied a question.
        if (question != null) {
            audioWidget.setAudioPath(question.content.audio);
        }
    }

    private void addOptions() {
        List<QuestionInfo.ItemInfo> itemInfoList = question.itemList;
        for (int i = 0; i < itemInfoList.size(); i++) {
            QuestionInfo.ItemInfo itemInfo = itemInfoList.get(i);
            ExamOptionView examOptionView = new ExamOptionView(getContext(), itemInfo);
            // Every option gets the same right and user answers and marks itself; userAnswer must
            // be non-null here.
            examOptionView.showResult(question.rightAnswer, question.userAnswer.answer);
            optionsLayout.addView(examOptionView);
        }
    }


}
