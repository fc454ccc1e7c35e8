/*
 * Shows one row per StudentInfo in a speaking answer list: the student's name, an accuracy
 * percentage and an audio widget set to that student's recording. Rows are recycled through a
 * ViewHolder that is filled once with findViewById and kept as the view's tag.
 */
package com.cyvorio.teacher.modules.homework.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

public class SpeakAnswerAdapter extends ListDataAdapter<StudentInfo> {

    public SpeakAnswerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // View lookups happen only when a row is first inflated; recycled rows reuse the cached
        // references.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_speak_answer_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.student_name);
            viewHolder.rateView = (TextView) convertView.findViewById(R.id.right_rate);
            viewHolder.audioWidget = (AudioAutoPlayWidget)convertView.findViewById(R.id.play_sound);
            viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.audio_progress);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        StudentInfo studentInfo = getItem(position);
        viewHolder.nameView.setText(studentInfo.studentName);
        // rightRate is a 0..1 fraction, shown as a truncated percent (0.876 shows 87%).
        viewHolder.rateView.setText("准确率："+(int) (studentInfo.rightRate * 100) + "%");
        // The path is reset on every bind, so a recycled row plays the current student's recording
        // rather than the one it showed before.
        viewHolder.audioWidget.setAudioPath(studentInfo.audioUrl);
        return convertView;
    }

    /**
     * Holds the views looked up for one row, so rebinding skips findViewById.
     */
    class ViewHolder{

        public TextView nameView;
        public TextView rateView;
        public AudioAutoPlayWidget audioWidget;
        public ProgressBar progressBar;
    }
}
