package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.teacher.R;

/**
 * 应用样式的标题栏
 */
public class CommonTitleBar extends TitleBar {

    public CommonTitleBar(Context context) {
        super(context);
        // Pages look the menu icon up by this id (ImagePagerFragment).
        menuView.setId(R.id.title_bar_menu);
        // AssignUnitFragment tells its right-text button by this id.
        rightMoreView.setId(R.id.title_bar_rightText);
        int textColor = ContextCompat.getColor(context, R.color.color_text_main);
        titleView.setTextColor(textColor);
        backView.setTextColor(ContextCompat.getColor(context, R.color.color_main_app));
        rightMoreView.setTextColor(textColor);
    }
}
