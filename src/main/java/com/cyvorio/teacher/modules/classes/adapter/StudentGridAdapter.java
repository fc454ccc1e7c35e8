/*
 * Fills a grid with one cell per StudentInfo, showing the student's name and head photo. Each cell
 * inflates layout_student_grid_item once and keeps its two views in a ViewHolder on its tag, so a
 * recycled cell can be filled again without another lookup.
 */
package com.cyvorio.teacher.modules.classes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.StudentInfo;

/**
 * 学生头像和名字的网格，用于未参与测验（或未加入）的学生
 */
public class StudentGridAdapter extends ListDataAdapter<StudentInfo> {

    public StudentGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its views are looked up only this once.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_student_grid_item, null);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.student_grid_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.student_grid_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentInfo student = getItem(position);
        holder.nameView.setText(student.userName);
        // The photo is set on every call, recycled cells included, so a reused cell does not keep
        // the previous student's image.
        ImageLoader.getInstance().displayImage(student.headPhoto, holder.photoView,
                R.drawable.default_img, new ImageLoadListener());
        return convertView;
    }

    static class ViewHolder {
        ImageView photoView;
        TextView nameView;
    }
}
