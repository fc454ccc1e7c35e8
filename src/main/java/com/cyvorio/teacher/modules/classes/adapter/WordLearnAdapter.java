/*
 * Lists students with head photo, name, answer count and accuracy for one word, one row per
 * StudentInfo. Each row inflates layout_word_learn_item once and keeps its four views in a
 * ViewHolder tag. Every field is rewritten on each getView call, so recycled rows show only the
 * current student.
 */
package com.cyvorio.teacher.modules.classes.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.modules.classes.WordLearnInfoFragment;

/**
 * 掌握详情的学生列表: each student of the class with how often the word was answered and the
 * share answered right.
 */
public class WordLearnAdapter extends ListDataAdapter<StudentInfo> {

    /**
     * The fragment's activity becomes the adapter's context, so the fragment must already be
     * attached when the adapter is built.
     */
    public WordLearnAdapter(WordLearnInfoFragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_word_learn_item, null);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.word_learn_item_head);
            holder.name = (TextView) convertView.findViewById(R.id.word_learn_item_name);
            holder.count = (TextView) convertView.findViewById(R.id.word_learn_item_count);
            holder.rate = (TextView) convertView.findViewById(R.id.word_learn_item_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentInfo student = getItem(position);
        ImageLoader.getInstance().displayImage(student.headPhoto, holder.head, R.drawable.bt_message_default_head, new ImageLoadListener());
        holder.name.setText(student.userName);
        // A student with no answers shows 未作答 and an empty rate. The empty rate also clears any
        // text left over from a recycled row.
        if (student.totalCount == 0) {
            holder.count.setText("未作答");
            holder.rate.setText("");
        } else {
            holder.count.setText("作答" + student.totalCount + "次");
            // rightRate is a fraction: totalCount 4 with rightRate 0.75 gives "作答4次" and "正确率75%".
            holder.rate.setText("正确率" + Math.round(student.rightRate * 100) + "%");
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView head;
        TextView name;
        TextView count;
        TextView rate;
    }
}
