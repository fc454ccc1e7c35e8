/*
 * Converts dp to pixels using the display density, reads the screen width, and hides the soft
 * keyboard. The overloads without a context use BaseApp's application context, and dp2px and
 * dipToPx delegate to dip2px.
 */
package com.solsabex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * dp 与像素的换算，屏幕宽度，收起软键盘
 */
public class DensityUtils {

    /**
     * dp → px with the application's display density, rounded to the nearest pixel.
     */
    public static int dip2px(float dp) {
        return dip2px(BaseApp.getAppContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 1.5 gives 15; 3 dp gives 4.5, which Math.round makes 5.
        return Math.round(dp * density);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(float dp) {
        return dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        // The width in pixels of the current configuration, so it changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Without a focused view, the decor view's window token is used so the keyboard can still
        // be hidden.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
