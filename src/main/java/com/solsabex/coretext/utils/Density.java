package com.solsabex.coretext.utils;

import android.content.res.Resources;

/**
 * Pixels per dp of the device screen, read once from the system display metrics.
 */
public class Density {

    public static int dp = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));

    public static int ONE_DP = dp;
}
