package com.solsabex.framework.database;

/**
 * Entry to the tables of the app's database: the helper registers itself when it is made, and
 * callers fetch a table by the class it was added under.
 */
public class DataBaseManager {

    private static DataBaseManager instance;

    private BaseDatabaseHelper databaseHelper;

    private DataBaseManager() {
    }

    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager();
        }
        return instance;
    }

    void setDatabaseHelper(BaseDatabaseHelper helper) {
        this.databaseHelper = helper;
    }

    public BaseDatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /** The table added under key, or null when there is no database or no such table. */
    @SuppressWarnings("unchecked")
    public <X extends BaseTable> X getTable(Class<X> key) {
        BaseDatabaseHelper helper = databaseHelper;
        return helper == null ? null : (X) helper.getTable(key);
    }
}
