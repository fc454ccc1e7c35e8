/*
 * Framework empty view recoloured: its text takes the app's main text colour and its button the
 * main app colour.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.solsabex.framework.app.widget.EmptyView;
import com.cyvorio.teacher.R;

/**
 * 应用样式的空白页
 */
public class CommonEmptyView extends EmptyView {

    public CommonEmptyView(Context context) {
        super(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_text_main));
        buttonView.setTextColor(ContextCompat.getColor(context, R.color.color_main_app));
    }
}
