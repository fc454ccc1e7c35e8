package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.login.session.LoginService;

/**
 * Static access to the logged-in teacher. It holds no copy of its own: the user is the login
 * service's current user (loaded from SchoolTable on first use), so what a caller edits here is what
 * LoginManager saves.
 */
public class UserCache {

    /** The key the login service is registered under. */
    public static final String LOGIN_SERVICE = "com.knownbox.wb.teacher_login_service";

    /**
     * The current teacher, or null when nobody is logged in (or before the app has its services).
     */
    public static UserItem getUser() {
        LoginService loginService = getLoginService();
        return loginService == null ? null : loginService.getCurrentUser();
    }

    /**
     * The current teacher's token, "" when nobody is logged in.
     */
    public static String getToken() {
        UserItem user = getUser();
        if (user == null || user.token == null) {
            return "";
        }
        return user.token;
    }

    private static LoginService getLoginService() {
        if (BaseApp.getAppContext() == null) {
            return null;
        }
        return (LoginService) BaseApp.getAppContext().getSystemService(LOGIN_SERVICE);
    }
}
