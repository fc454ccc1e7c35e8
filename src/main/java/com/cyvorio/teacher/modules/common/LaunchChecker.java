package com.cyvorio.teacher.modules.common;

import android.content.Context;

/**
 * Records whether this launch has done its one-off user check. The first isChecked() of a launch
 * answers false and marks the check as done; later calls answer true until the process restarts.
 */
public class LaunchChecker {

    private static LaunchChecker instance;

    private boolean checked;

    private LaunchChecker() {
    }

    public static synchronized LaunchChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchChecker();
        }
        return instance;
    }

    public synchronized boolean isChecked() {
        boolean result = checked;
        checked = true;
        return result;
    }
}
