/*
 * Shows a picture-choice question: an optional title, a grid of picture options, an audio widget
 * filled by prepareAudio, and a collapsible explanation. Each option is marked against the
 * question's right answer and the user's answer. setData stores the question and builds everything
 * except the audio, so call it before prepareAudio, which does nothing while data is null.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.listen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.ExamPicOptionView;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

/**
 * 看音选图
 */

public class ExamSelectPicView extends BaseExamListenView {

    private AudioAutoPlayWidget audioWidget;
    private TextView titleView;
    private TextView answerView;
    private TextView moreView;
    private LinearLayout answerLayout;
    private AccuracGridView gridView;
    private OptionAdapter adapter;

    public ExamSelectPicView(BaseUIFragment fragment) {
        super(fragment);
    }

    @Override
    public void initView() {
        inflate(getContext(), R.layout.view_el_select_pic, this);
        audioWidget = (AudioAutoPlayWidget) findViewById(R.id.play_audio);
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (AccuracGridView) findViewById(R.id.gridView);
        answerView = (TextView) findViewById(R.id.tv_anser_content);
        answerLayout = (LinearLayout) findViewById(R.id.ll_answer_content);
        moreView = (TextView) findViewById(R.id.question_more);

    }

    @Override
    public void setData(QuestionInfo data) {
        this.data = data;
        // The title is set only for non-empty text. Otherwise its visibility is whatever the
        // layout declares.
        if (!TextUtils.isEmpty(this.data.content.text)) {
            titleView.setText(this.data.content.text);
            titleView.setVisibility(View.VISIBLE);
        }
        initContent();
    }

    @Override
    public void prepareAudio() {
        if (data != null) {
            audioWidget.setAudioPath(data.content.audio);
        }
    }

    private void initContent() {

        // Each entry of data.itemList becomes one grid cell.
        adapter = new OptionAdapter(getContext());
        gridView.setAdapter(adapter);
        adapter.setItems(data.itemList);

        // The explanation panel always starts collapsed. question_more is shown, and toggles the
        // panel, only when answerExplain is non-empty.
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
     * Reuses cells through the view holder stored as the tag, so a recycled ExamPicOptionView is
     * re-bound with setData before showResult on each call.
     */
    private class OptionAdapter extends ListDataAdapter<QuestionInfo.ItemInfo> {

        OptionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.optionView = new ExamPicOptionView(context);
                convertView = holder.optionView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QuestionInfo.ItemInfo item = getItem(position);
            holder.optionView.setData(item);
            // All cells are judged against the question-level rightAnswer and userAnswer.answer,
            // so userAnswer must be non-null. With right answer "B" and user answer "B", only cell
            // B turns green. With user answer "A", cell A turns red and B shows its icon.
            holder.optionView.showResult(ExamSelectPicView.this.data.rightAnswer,
                    ExamSelectPicView.this.data.userAnswer.answer);

            return convertView;
        }

        private class ViewHolder {
            ExamPicOptionView optionView;
        }

    }
}
