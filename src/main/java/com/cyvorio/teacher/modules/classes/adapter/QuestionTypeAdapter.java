package com.cyvorio.teacher.modules.classes.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamDetailModel;

/**
 * 作业分析的题型统计: one row per question type, under 题型, 错误次数, 作答次数 and 错误率. For the
 * spoken type (3) there are three columns, 题型, 作答次数 and 学生准确率, and the rate is the
 * students' accuracy.
 */
public class QuestionTypeAdapter extends ListDataAdapter<ExamDetailModel.ResultItem> {

    private int type;

    public QuestionTypeAdapter(Context context, int type) {
        super(context);
        this.type = type;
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
        ExamDetailModel.ResultItem item = getItem(position);
        String rate = Float.isNaN(item.wrongRate) ? "--" : Math.round(item.wrongRate * 100) + "%";
        // The bean's placeholder for a unit without answers has an empty name: it reads 暂无数据.
        holder.columns[0].setText(TextUtils.isEmpty(item.name) ? "暂无数据" : item.name);
        if (TextUtils.isEmpty(item.name)) {
            holder.columns[1].setText("");
            holder.columns[2].setText("");
            holder.columns[3].setText("");
        } else if (type == 3) {
            holder.columns[1].setText(String.valueOf(item.answerCount));
            holder.columns[2].setText(rate);
        } else {
            holder.columns[1].setText(String.valueOf(item.wrongCount));
            holder.columns[2].setText(String.valueOf(item.answerCount));
            holder.columns[3].setText(rate);
        }
        holder.columns[3].setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView[] columns;
    }
}
