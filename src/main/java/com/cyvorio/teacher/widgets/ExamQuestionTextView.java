package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.block.EditableBlank;

/**
 * 考试题目的自定义TextView
 */
public class ExamQuestionTextView extends CYSinglePageView {
    public ExamQuestionTextView(Context context) {
        super(context);
    }

    public ExamQuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExamQuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取当前获得焦点的空的id，没有则返回0
     */
    public int getFocusBlankId() {
        int result = 0;
        // Every editable block is checked. If several pass isFocus(), the last one in the list wins. An
        // empty list leaves the result at 0.
        for(EditableBlank blank : getEditableList()) {
            if(blank.isFocus()){
                result = blank.getIndex();
            }
        }
        return result;
    }
}
