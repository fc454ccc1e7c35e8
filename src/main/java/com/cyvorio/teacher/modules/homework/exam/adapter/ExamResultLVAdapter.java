/*
 * Lists the word groups of one WordGroupResult, each row showing the group's title above a grid of
 * its questions drawn by ExamResultGVAdapter. Tapping a grid cell records a statistics event and
 * opens ExamAnalyzeFragment through the hosting fragment. The Bundle it passes holds the whole
 * result plus the tapped question's page index and sub-question index.
 */
package com.cyvorio.teacher.modules.homework.exam.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.exam.data.WordGroupResult;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamAnalyzeFragment;

/**
 * 试卷结果
 */
public class ExamResultLVAdapter extends ListDataAdapter<WordGroupResult.WordGroup> {
    /**
     * The fragment supplies the context here and later hosts the analysis screen opened from a
     * tap.
     */
    public ExamResultLVAdapter(BaseUIFragment fragment, WordGroupResult examResult) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.examResult = examResult;
    }

    private BaseUIFragment fragment;
    private WordGroupResult examResult;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_exam_result_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WordGroupResult.WordGroup wordGroup = getItem(position);
        // A fresh grid adapter is made on every bind, even for a recycled row, with the result's
        // level as its exam type. The listener below captures this adapter, so a tap resolves
        // against the group the row shows now.
        final ExamResultGVAdapter adapter = new ExamResultGVAdapter(context, examResult.level);
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                StatisticsHelper.onEvent("b_test_detail_student_answer_detail", null);
                Bundle bundle = new Bundle();
                // These are the keys ExamAnalyzeFragment.readArguments reads. globalIndex chooses
                // the page to open and subIndex the sub-question within it.
                bundle.putSerializable("intent_exam_result_info", examResult);
                bundle.putInt("intent_exam_result_position", adapter.getItem(itemPosition).globalIndex);
                bundle.putInt("intent_exam_result_sub_position", adapter.getItem(itemPosition).subIndex);
                // sectionCount travels under the key the analysis fragment stores as examId.
                bundle.putInt("intent_exam_id", examResult.sectionCount);
                // true switches the analysis header to right/wrong wording for word and listening
                // questions.
                bundle.putBoolean("one_student_speak_detail", true);

                BaseUIFragment analyzeFragment = BaseUIFragment.newFragment(ExamResultLVAdapter.this.fragment.getActivity(), ExamAnalyzeFragment.class,bundle);
                ExamResultLVAdapter.this.fragment.showFragment(analyzeFragment);
            }
        });
        adapter.setItems(wordGroup.questions);
        holder.tvTitle.setText(wordGroup.title);
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.gridView)
        AccuracGridView gridView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
