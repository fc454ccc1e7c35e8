/*
 * Framework loading view with its message in the app's main text colour.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.solsabex.framework.app.widget.LoadingView;
import com.cyvorio.teacher.R;

/**
 * 应用样式的加载页
 */
public class CommonLoadingView extends LoadingView {

    public CommonLoadingView(Context context) {
        super(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_text_main));
    }
}
