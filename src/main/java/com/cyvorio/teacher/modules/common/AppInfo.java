/*
 * Builds one user-agent constant from fixed tags and the app's version name, read once when the
 * class loads.
 */
package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;

public class AppInfo {

    public static final String USER_AGENT = "AppOS/" + "android" + " AppFrom/" + "twordclan" + " AppVersion/" + VersionUtils.getVersionName(BaseApp.getAppContext());

}
