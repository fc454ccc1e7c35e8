/*
 * Base for result panels placed in an ExamResultFragment. The fragment is kept for subclasses,
 * which render a WordGroupResult in setData and may keep it in data.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.result;

import android.widget.LinearLayout;

import com.cyvorio.teacher.modules.homework.exam.data.WordGroupResult;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamResultFragment;

public abstract class BaseExamResultView extends LinearLayout {

    public WordGroupResult data;

    public ExamResultFragment fragment;

    public BaseExamResultView(ExamResultFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
    }

    public abstract void setData(WordGroupResult result);
}
