/*
 * Renders one grid cell per QuestionInfo in an exam result: the question's one-based number, then
 * either a right/wrong icon or a percentage, on a background colored by how often the question was
 * answered correctly. getView recycles cells through a ViewHolder kept as the view's tag. It picks
 * the display style from the category that QuestionTypeHelper derives from questionDim.
 */
package com.cyvorio.teacher.modules.homework.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.QuestionTypeHelper;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 * 试卷结果
 */
public class ExamResultGVAdapter extends ListDataAdapter<QuestionInfo> {
    public ExamResultGVAdapter(Context context, int examType) {
        super(context);
        this.examType = examType;
    }

    private int examType;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell inflates the layout and stores its holder as the tag, while a recycled cell
        // reuses that tag. So every view property set below must be set in each branch, or a
        // recycled cell keeps the previous question's look.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_test_detail_question_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // parentIndex is zero-based, so 0 shows as 1.
        holder.noView.setText((getItem(position).parentIndex+1)+"");
        // rightRate is a 0..1 fraction truncated to a whole percent: 0.876 gives 87, and 0.999
        // gives 99.
        int rate = (int)(getItem(position).rightRate*100.0);
        int type = QuestionTypeHelper.getQuestionCategory(getItem(position).questionDim);
        // 单词、听力、语法题显示对错图标，其余题型显示正确率
        if (type == 1 || type == 2 || type == 4){
            // Categories 1, 2 and 4 clear the text and make the image visible again, undoing what
            // the percentage branch leaves on a recycled cell.
            holder.rateView.setText("");
            holder.rate_img.setVisibility(View.VISIBLE);
            // Only an exact 100 counts as right and only an exact 0 as wrong. Anything between
            // gets the mixed icon and a yellow background, including 0.995, which truncates to 99.
            if (rate == 100) {
                holder.rate_img.setImageResource(R.drawable.ic_exam_result_right);
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_green);
            } else if (rate == 0){
                holder.rate_img.setImageResource(R.drawable.ic_exam_result_wrong);
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_red);
            } else {
                holder.rate_img.setImageResource(R.drawable.ic_exam_result_right_and_wrong);
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_yellow);
            }
        } else {
            // Other categories show the truncated percent as text and hide the icon.
            holder.rateView.setText((int)(getItem(position).rightRate*100.0) + "%");
            holder.rate_img.setVisibility(View.GONE);
            // Bands are 81 to 100 green, 51 to 80 yellow and 0 to 50 red, so exactly 80 is yellow
            // and exactly 50 is red.
            if(rate>80){
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_green);
            }else if(rate>50){
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_yellow);
            }else {
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_red);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.question_no)
        TextView noView;
        @Bind(R.id.question_rate)
        TextView rateView;
        @Bind(R.id.rate_img)
        ImageView rate_img;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
