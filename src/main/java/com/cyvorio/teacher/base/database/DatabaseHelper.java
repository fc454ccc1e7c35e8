/*
 * Registers the app's tables with the framework's database helper. When the framework calls
 * initTables with the open database, the helper keeps that database and adds a CorrectFailureDao
 * and a SchoolTable, each keyed by its class.
 */
package com.cyvorio.teacher.base.database;

import com.solsabex.framework.database.BaseDatabaseHelper;
import com.solsabex.framework.database.Database;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.table.CorrectFailureDao;
import com.cyvorio.teacher.base.database.table.SchoolTable;

public class DatabaseHelper extends BaseDatabaseHelper {
    Database mDatabase;

    public DatabaseHelper() {
        // Opens cyvorio.db at schema version 1, using the application context rather than any
        // caller's context.
        super(BaseApp.getAppContext(), "cyvorio.db", 1);
    }

    @Override
    public void initTables(Database database) {
        mDatabase = database;
        addTable(CorrectFailureDao.class, new CorrectFailureDao());
        // Unlike CorrectFailureDao, SchoolTable receives the database through its constructor.
        addTable(SchoolTable.class, new SchoolTable(database));
    }
}
