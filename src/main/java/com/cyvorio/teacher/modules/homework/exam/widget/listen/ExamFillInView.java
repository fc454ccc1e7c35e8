/*
 * Shows a fill-in question as read-only text. The question text is run through BlankParser and
 * displayed in an ExamQuestionTextView. Every blank is filled with the right answer, preceded by
 * the user's answer when one exists. An explanation panel starts collapsed and is toggled by
 * question_more when explanation text is present.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.listen;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.block.EditableBlank;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.BlankParser;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;
import com.cyvorio.teacher.widgets.ExamQuestionTextView;

import java.util.List;

/**
 * 填充题
 */

public class ExamFillInView extends BaseExamListenView {

    private AudioAutoPlayWidget audioWidget;

    private ExamQuestionTextView questionView;
    private TextView answerView;
    private TextView moreView;
    private LinearLayout answerLayout;

    private BlankParser formatter;

    public ExamFillInView(BaseUIFragment fragment) {
        super(fragment);
    }

    @Override
    public void initView() {
        inflate(getContext(), R.layout.view_el_fill_in, this);
        audioWidget = (AudioAutoPlayWidget) findViewById(R.id.play_audio);
        answerView = (TextView) findViewById(R.id.tv_anser_content);
        answerLayout = (LinearLayout) findViewById(R.id.ll_answer_content);
        questionView = (ExamQuestionTextView) findViewById(R.id.questionTextView);
        moreView = (TextView) findViewById(R.id.question_more);
    }

    @Override
    public void setData(QuestionInfo data) {
        this.data = data;
        initContent();
    }

    @Override
    public void prepareAudio() {
        if (data != null) {
            audioWidget.setAudioPath(data.content.audio);
        }
    }

    private void initContent() {

        // fillBlanks reads its blanks back from questionView, so the parsed text must be set and
        // shown first.
        formatter = BlankParser.getInstance();
        String title = formatter.parseBlanks(data.content.text);
        questionView.setText(title).setTextColor(getResources()
                .getColor(R.color.color_text_main)).setTextSize(56).show();

        fillBlanks();

        answerLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(data.answerExplain)) {
            moreView.setVisibility(View.GONE);
        } else {
            answerView.setText(data.answerExplain);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (answerLayout.getVisibility() == View.VISIBLE) {
                        answerLayout.setVisibility(View.GONE);
                    } else {
                        answerLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Each blank is locked against editing and gets the text for its index, which must exist in
     * rightAnswers.
     */
    private void fillBlanks() {
        List<EditableBlank> blanks = questionView.getEditableList();
        for (EditableBlank blank : blanks) {
            blank.setEditable(false);
            blank.setText(getBlankText(blank.getIndex()));
        }
    }

    /**
     * index selects both the right answer and the user's answer from answerMap. Example: right
     * "cat" and user "cap" give "cap (cat) ", and with no user answer the result is just "cat".
     */
    private String getBlankText(int index) {
        String answer = data.rightAnswers.get(index);
        String userAnswer = data.userAnswer.answerMap.get(index);

        if (TextUtils.isEmpty(userAnswer))
            return stripHint(answer);
        else
            return userAnswer + " (" + stripHint(answer) + ") ";

    }

    /**
     * Keeps only the text before the first "{{|}}" marker, so "cat{{|}}dog" becomes "cat". An
     * answer starting with the marker becomes empty, and one without the marker is returned
     * unchanged.
     */
    private String stripHint(String answer) {
        if (answer.contains("{{|}}")) {
            return answer.split("\\{\\{\\|\\}\\}")[0];
        }
        return answer;
    }


}
