/*
 * Abstract base for the word views of a graded question: subclasses inflate their layout in
 * initViews, fill it from a QuestionInfo in setData and get audio ready in prepare.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.word;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 * 作业批改每个常规或者词汇最底层的单词view，子类会因为每种不同的词汇做特殊处理
 */

public abstract class BaseExamWordView extends LinearLayout {

    public QuestionInfo question;
    public BaseUIFragment fragment;

    public BaseExamWordView(BaseUIFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        // initViews runs here, before subclass field initializers, so views it assigns must not
        // have initializers of their own.
        initViews();
    }

    public BaseExamWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public abstract void initViews();

    public abstract void setData(QuestionInfo question);

    //准备播放
    public abstract void prepare();
}
