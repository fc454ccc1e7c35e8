/*
 * A table subclass maps a two-field record to and from rows. An anonymous database helper
 * registers the table in initTables, and the test then fetches it from the manager singleton. It
 * runs save, updateItem, a where-clause update, an ordered query and a full delete, checking row
 * counts and values. It also checks that the manager keeps returning the same table instance.
 */
package com.solsabex.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseTableTest {

    /**
     * Plain record; userId fills the USERID column, which is unique in the create SQL.
     */
    static class User {
        String userId;
        String school;

        User(String userId, String school) {
            this.userId = userId;
            this.school = school;
        }
    }

    /** Like the app's user table: one row per USERID; the name comes from the create SQL. */
    static class UserTable extends BaseTable<User> {
        UserTable() {
            // No arguments go to the base; per the assert below, the table name is taken from
            // getCreateTableSql.
            super(null, null);
        }

        @Override
        public String getCreateTableSql() {
            // USERID UNIQUE means SQLite rejects a second row with the same USERID.
            return "CREATE TABLE IF NOT EXISTS USER_TABLE(_id integer primary key, USERID varchar UNIQUE, SCHOOL varchar)";
        }

        @Override
        public ContentValues getContentValues(User user) {
            // Keys must match the column names in the create SQL.
            ContentValues values = new ContentValues();
            values.put("USERID", user.userId);
            values.put("SCHOOL", user.school);
            return values;
        }

        @Override
        public User getItemFromCursor(Cursor cursor) {
            // getColumnIndexOrThrow fails on a missing column instead of returning -1.
            return new User(cursor.getString(cursor.getColumnIndexOrThrow("USERID")),
                    cursor.getString(cursor.getColumnIndexOrThrow("SCHOOL")));
        }
    }

    @Test
    public void tableCrudThroughManager() {
        // Built only for its side effect: its initTables registers the table so the manager can
        // hand it out.
        new BaseDatabaseHelper(RuntimeEnvironment.getApplication(), null, 1) {
            @Override
            public void initTables(Database database) {
                addTable(UserTable.class, new UserTable());
            }
        };
        UserTable table = DataBaseManager.getInstance().getTable(UserTable.class);
        assertEquals("USER_TABLE", table.getTableName());

        table.save(new User("1", "A"));
        table.save(new User("2", "B"));
        // Saving a stored user again replaces its row.
        table.updateItem(new User("1", "A2"));
        // Two rows, not three: user "1" was replaced rather than added.
        assertEquals(2, table.queryAll().size());

        // A where clause updates only the matching row.
        assertEquals(1, table.update(new User("2", "C"), "USERID = ?", new String[]{"2"}));
        // Ordered by USERID, so index 0 is user "1" and index 1 is user "2".
        List<User> users = table.query(null, null, "USERID");
        assertEquals("A2", users.get(0).school);
        assertEquals("C", users.get(1).school);

        // Logout clears the table with delete(null, null).
        table.delete(null, (String[]) null);
        assertEquals(0, table.queryAll().size());
        assertSame(table, DataBaseManager.getInstance().getTable(UserTable.class));
    }
}
