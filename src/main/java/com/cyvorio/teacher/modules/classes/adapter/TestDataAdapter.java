/*
 * Renders each ExamItem of a unit's test record as a four-column row in the same
 * layout_analysis_unit_item that the question-type table uses. Views are cached in a ViewHolder on
 * the row's tag, and all four columns are rewritten on every call.
 */
package com.cyvorio.teacher.modules.classes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamDetailModel;
import com.cyvorio.teacher.modules.common.DateUtil;

/**
 * 作业分析的测验记录: one row per test of the unit, under the columns 测验时间, 题数, 参与人数 and
 * 正确率. The placeholder the bean adds for a unit without tests (date 0) reads 暂无测验.
 */
public class TestDataAdapter extends ListDataAdapter<ExamDetailModel.ExamItem> {

    public TestDataAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_analysis_unit_item, null);
            holder = new ViewHolder();
            holder.columns = new TextView[]{(TextView) convertView.findViewById(R.id.column0),
                    (TextView) convertView.findViewById(R.id.column1),
                    (TextView) convertView.findViewById(R.id.column2),
                    (TextView) convertView.findViewById(R.id.column3)};
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamDetailModel.ExamItem item = getItem(position);
        // Every column is set in both branches because a recycled row may still hold another
        // test's values, so the placeholder blanks columns 1 to 3.
        if (item.date == 0) {
            holder.columns[0].setText("暂无测验");
            holder.columns[1].setText("");
            holder.columns[2].setText("");
            holder.columns[3].setText("");
        } else {
            // date is in epoch seconds, which DateUtil.formatDate multiplies by 1000 before
            // formatting it as month.day.
            holder.columns[0].setText(DateUtil.formatDate(item.date, "MM.dd"));
            holder.columns[1].setText(String.valueOf(item.questionCount));
            holder.columns[2].setText(String.valueOf(item.userCount));
            // A NaN rate shows "--". Otherwise the fraction is rounded to a whole percent, so
            // 0.857 becomes 86%.
            holder.columns[3].setText(Float.isNaN(item.rightRate) ? "--" : Math.round(item.rightRate * 100) + "%");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView[] columns;
    }
}
