/*
 * Runnable that puts the static audio icon back on widget, which must be set before run.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.word;

import com.cyvorio.teacher.R;

/**
 * 恢复图标
 */

class IconResetTask implements Runnable {
    AudioAutoPlayWidget widget;

    @Override
    public void run() {
        widget.gifView.setImageResource(R.drawable.icon_gym_question_audio);
    }
}
