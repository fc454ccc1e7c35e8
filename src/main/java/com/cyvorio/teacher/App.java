package com.cyvorio.teacher;

import android.os.Process;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.service.Framework;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.DatabaseHelper;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.table.SchoolTable;
import com.cyvorio.teacher.modules.common.ServiceRegistry;
import com.cyvorio.teacher.modules.common.UserCache;
import com.umeng.analytics.MobclickAgent;

/**
 * The application: opens the database and creates the app's services. They are set as the
 * framework's locator, so BaseApp.getSystemService, the activity and every page answer them.
 */
public class App extends BaseApp {

    /** False once the account was logged in elsewhere; MainActivity then shows the kicked dialog. */
    public static boolean loginStateValid = true;

    /** Suppresses the kicked dialog. */
    public static boolean kickedDialogDisabled = false;

    private DatabaseHelper databaseHelper;
    private ServiceRegistry serviceRegistry;

    @Override
    public void onCreate() {
        super.onCreate();
        // The database comes first: the login service loads the teacher from SchoolTable.
        databaseHelper = new DatabaseHelper();
        serviceRegistry = new ServiceRegistry();
        Framework.getInstance().setServiceLocator(serviceRegistry);
    }

    /**
     * Prepares the logged-in teacher's state, after a login or at start when logged in: the
     * teacher's row is stored, so the session survives a restart, and the login counts as valid.
     */
    public void initLoginUser() {
        UserItem user = UserCache.getUser();
        if (user == null) {
            return;
        }
        loginStateValid = true;
        SchoolTable table = DataBaseManager.getInstance().getTable(SchoolTable.class);
        if (table != null) {
            table.save(user);
        }
    }

    /**
     * Quits the whole app: the services are released and the process ends.
     */
    public void exitApp() {
        MobclickAgent.onKillProcess(this);
        if (serviceRegistry != null) {
            serviceRegistry.releaseServices();
        }
        Process.killProcess(Process.myPid());
    }
}
