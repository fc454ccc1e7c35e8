package com.cyvorio.teacher.modules.common;

import android.content.Context;
import android.content.res.Configuration;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.UIFragmentHelper;

/**
 * The page helper (ViewHandler) MainActivity makes for every BaseUIFragment: title bar, empty and
 * loading views come through the framework helper, built by the app's WidgetFactory.
 */
public class AssignTaskModel extends UIFragmentHelper {

    public AssignTaskModel(BaseUIFragment fragment) {
        super(fragment);
    }

    /**
     * Whether the device is a tablet: a large or xlarge screen layout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
