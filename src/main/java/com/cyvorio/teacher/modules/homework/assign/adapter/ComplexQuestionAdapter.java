/*
 * Shows one composite question as a header line, then a nested list of its sub-questions, each
 * with its own audio player, right answer and explanation. getView writes the header as an index
 * range and the question text, then builds a fresh SubQuestionAdapter over question.subQuestions.
 * That inner adapter shows or hides each optional block depending on whether its data is empty.
 * Both levels use one holder class, and each level fills only its own fields.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.widget.AccuracListView;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

/**
 * 复合题Adapter
 */
public class ComplexQuestionAdapter extends QuestionItemAdapter {

    public ComplexQuestionAdapter(final Context context, BaseAdapter innerAdapter, final int type, final QuestionInfo question) {
        super(context, innerAdapter, type, question);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder viewHolder;
        if(convertView == null){
            // Rows are inflated with no parent, so the layout's root layout parameters are not
            // applied until the list attaches the row.
            convertView = View.inflate(context, R.layout.layout_question_yilin_answer, null);
            viewHolder = new QuestionViewHolder();
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.question_content);
            viewHolder.subList = (AccuracListView) convertView.findViewById(R.id.sub_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuestionViewHolder) convertView.getTag();
        }
        QuestionInfo question = getItem(position);
        // The + 1 binds before the "." concatenation, so a zero-based parentIndex of 4 prints as
        // "5.".
        String indexStr = question.parentIndex + 1 + ".";
        if(question.subQuestions != null && question.subQuestions.size() > 0) {
            // With sub-questions the label becomes a range from the first to the last
            // sub-question. For parentIndex 4 through 6 it reads "5-7.", and the parentheses make
            // the second + 1 an addition, not string concatenation.
            indexStr = question.subQuestions.get(0).parentIndex + 1 + "-"
                    + (question.subQuestions.get(question.subQuestions.size() - 1).parentIndex + 1) + ".";
        }
        if(question.content != null && !TextUtils.isEmpty(question.content.text)) {
            viewHolder.contentView.setText(indexStr + question.content.text);
        } else {
            viewHolder.contentView.setText(indexStr);
        }
        // A new inner adapter is made on every getView call, so a recycled row never keeps another
        // question's sub-items.
        SubQuestionAdapter adapter = new SubQuestionAdapter(context);
        adapter.setItems(question.subQuestions);
        viewHolder.subList.setAdapter(adapter);
        return convertView;
    }

    class SubQuestionAdapter extends ListDataAdapter<QuestionInfo> {

        public SubQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder viewHolder = null;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.layout_question_yilin_sub_item, null);
                viewHolder = new QuestionViewHolder();
                viewHolder.subContentView = (TextView) convertView.findViewById(R.id.sub_content);
                viewHolder.audioWidget = (AudioAutoPlayWidget) convertView.findViewById(R.id.question_audio_widget);
                viewHolder.audioContentView = (TextView) convertView.findViewById(R.id.question_audio_content);
                viewHolder.explainContentView = (TextView) convertView.findViewById(R.id.question_answerexplain_content);
                viewHolder.audioLayout = convertView.findViewById(R.id.question_audio);
                viewHolder.explainLayout = convertView.findViewById(R.id.question_answerexplain);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (QuestionViewHolder) convertView.getTag();
            }

            QuestionInfo question = getItem(position);
            // Every sub-item gets the same fixed prompt, numbered from its own zero-based
            // parentIndex plus one.
            viewHolder.subContentView.setText(question.parentIndex + 1 + ".听录音回答问题");
            // The audio widget appears only when content exists and has a non-empty audio path;
            // otherwise it is hidden.
            if(question.content != null && !TextUtils.isEmpty(question.content.audio)) {
                viewHolder.audioWidget.setVisibility(View.VISIBLE);
                viewHolder.audioWidget.setAudioPath(question.content.audio);
            } else {
                viewHolder.audioWidget.setVisibility(View.GONE);
            }
            // The explainLayout block follows rightAnswer and shows getRightAnswerText(), while
            // the audioLayout block below follows answerExplain and shows that text.
            if (TextUtils.isEmpty(question.rightAnswer)){
                viewHolder.explainLayout.setVisibility(View.GONE);
            } else {
                viewHolder.explainLayout.setVisibility(View.VISIBLE);
                viewHolder.explainContentView.setText(question.getRightAnswerText());
            }

            if (TextUtils.isEmpty(question.answerExplain)){
                viewHolder.audioLayout.setVisibility(View.GONE);
            }else {
                viewHolder.audioLayout.setVisibility(View.VISIBLE);
                viewHolder.audioContentView.setText(question.answerExplain);
            }
            return convertView;
        }
    }

    class QuestionViewHolder {
        TextView contentView;
        AccuracListView subList;
        TextView subContentView;
        AudioAutoPlayWidget audioWidget;
        View audioLayout;
        TextView audioContentView;
        View explainLayout;
        TextView explainContentView;
    }
}
