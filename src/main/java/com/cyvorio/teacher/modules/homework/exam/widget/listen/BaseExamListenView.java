/*
 * Base for question views built around one QuestionInfo. Construction runs the subclass's initView
 * to inflate and find views, then callers pass the question through setData and start audio with
 * prepareAudio.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.listen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 * 听说组词基类
 */

public abstract class BaseExamListenView extends LinearLayout {

    public BaseUIFragment fragment;
    public QuestionInfo data;

    public BaseExamListenView(BaseUIFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        initView();
    }

    /**
     * Called from the superclass constructor, before subclass field initializers run, so fields
     * assigned here must not have initializers.
     */
    public abstract void initView();

    public abstract void setData(QuestionInfo data);

    public abstract void prepareAudio();

    public BaseExamListenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

}
