/*
 * Maps UserItem to and from a USER_TABLE row through the framework's BaseTable. getCreateTableSql
 * builds the schema from COLUMNS, getContentValues and getItemFromCursor convert in each
 * direction, and save clears other users' rows before inserting. Writes pair COLUMNS with values
 * by position, while reads go by column name.
 */
package com.cyvorio.teacher.base.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;
import com.cyvorio.teacher.base.database.bean.UserItem;

/**
 * The logged-in teacher: one row per user, keyed by USERID. LoginManager loads the session user
 * from here at start, so a teacher stays logged in until logout deletes the row.
 */
public class SchoolTable extends BaseTable<UserItem> {

    /**
     * Every column here is stored as varchar, and the order pairs index by index with the values
     * array in getContentValues. A new column therefore needs its field there at the same
     * position, plus a read in getItemFromCursor.
     */
    private static final String[] COLUMNS = {
            "USERID", "LOGINNAME", "USERNAME", "NICKNAME", "MOBILE", "SUBJECT", "SUBJECTCODE",
            "SCHOOL", "SCHOOLID", "SCHOOLNAME", "CITY", "PASSWORD", "TOKEN", "SESSIONTOKEN",
            "SESSIONKEY", "HEADPHOTO", "SEX", "BIRTHDAY", "GRADEPART", "GRADE", "GRADEID",
            "GRADENAME", "SECTION", "TEXTBOOK", "BOOKID", "BOOKNAME", "EDITIONID", "EDITIONNAME",
            "PUBLISHERID", "PUBLISHERNAME", "REALNAME", "DOCUMENTNUMBER", "AUTHSTATUS", "SEXCODE",
            "AREACODE", "PROVINCECODE", "CITYCODE", "COUNTYCODE", "EMAIL", "QQ", "AUTHAUDITING"
    };

    public SchoolTable(Database database) {
        super(database, "USER_TABLE");
    }

    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS USER_TABLE(_id integer primary key");
        for (String column : COLUMNS) {
            sql.append(",").append(column).append(" varchar");
            // USERID alone gets a UNIQUE constraint, so two rows can never share a non-null user
            // id.
            if ("USERID".equals(column)) {
                sql.append(" UNIQUE");
            }
        }
        // ISCERTIFIED is the one integer column, kept outside COLUMNS because it is written and
        // read as 0/1 rather than as a string.
        sql.append(",ISCERTIFIED integer)");
        return sql.toString();
    }

    /**
     * The table holds the logged-in teacher only: saving a user removes any other user's row.
     */
    @Override
    public long save(UserItem item) {
        // A null userId is matched through the empty string, and the IS NULL clause catches rows
        // with no id, which != alone would skip because comparisons with NULL are never true.
        // Example: saving user 7 deletes rows for 5 and for a null id but keeps any row for 7.
        delete("USERID IS NULL OR USERID != ?", new String[]{item.userId == null ? "" : item.userId});
        return super.save(item);
    }

    /**
     * Writes the user over its own row (by USERID).
     */
    @Override
    public long updateItem(UserItem item) {
        // The item must carry the userId it was saved with; a row keyed by another id is left
        // untouched.
        return update(item, "USERID = ?", new String[]{item.userId});
    }

    @Override
    public ContentValues getContentValues(UserItem u) {
        String[] values = {
                u.userId, u.loginName, u.userName, u.nickName, u.mobile, u.subject, u.subjectCode,
                u.school, u.schoolId, u.schoolName, u.city, u.password, u.token, u.sessionToken,
                u.sessionKey, u.headPhoto, u.sex, u.birthday, u.gradePart, u.grade, u.gradeId,
                u.gradeName, u.section, u.textbook, u.bookId, u.bookName, u.editionId, u.editionName,
                u.publisherId, u.publisherName, u.realName, u.documentNumber, u.authenticationStatus,
                u.sexCode, u.areaCode, u.provinceCode, u.cityCode, u.countyCode, u.email, u.qq,
                u.authAuditing
        };
        ContentValues contentValues = new ContentValues();
        // COLUMNS.length drives the loop, so values must have at least as many entries, in the
        // same order.
        for (int i = 0; i < COLUMNS.length; i++) {
            contentValues.put(COLUMNS[i], values[i]);
        }
        contentValues.put("ISCERTIFIED", u.isCertified ? 1 : 0);
        return contentValues;
    }

    @Override
    public UserItem getItemFromCursor(Cursor c) {
        UserItem u = new UserItem();
        u.userId = get(c, "USERID");
        u.loginName = get(c, "LOGINNAME");
        u.userName = get(c, "USERNAME");
        u.nickName = get(c, "NICKNAME");
        u.mobile = get(c, "MOBILE");
        u.subject = get(c, "SUBJECT");
        u.subjectCode = get(c, "SUBJECTCODE");
        u.school = get(c, "SCHOOL");
        u.schoolId = get(c, "SCHOOLID");
        u.schoolName = get(c, "SCHOOLNAME");
        u.city = get(c, "CITY");
        u.password = get(c, "PASSWORD");
        u.token = get(c, "TOKEN");
        u.sessionToken = get(c, "SESSIONTOKEN");
        u.sessionKey = get(c, "SESSIONKEY");
        u.headPhoto = get(c, "HEADPHOTO");
        u.sex = get(c, "SEX");
        u.birthday = get(c, "BIRTHDAY");
        u.gradePart = get(c, "GRADEPART");
        u.grade = get(c, "GRADE");
        u.gradeId = get(c, "GRADEID");
        u.gradeName = get(c, "GRADENAME");
        u.section = get(c, "SECTION");
        u.textbook = get(c, "TEXTBOOK");
        u.bookId = get(c, "BOOKID");
        u.bookName = get(c, "BOOKNAME");
        u.editionId = get(c, "EDITIONID");
        u.editionName = get(c, "EDITIONNAME");
        u.publisherId = get(c, "PUBLISHERID");
        u.publisherName = get(c, "PUBLISHERNAME");
        u.realName = get(c, "REALNAME");
        u.documentNumber = get(c, "DOCUMENTNUMBER");
        u.authenticationStatus = get(c, "AUTHSTATUS");
        u.sexCode = get(c, "SEXCODE");
        u.areaCode = get(c, "AREACODE");
        u.provinceCode = get(c, "PROVINCECODE");
        u.cityCode = get(c, "CITYCODE");
        u.countyCode = get(c, "COUNTYCODE");
        u.email = get(c, "EMAIL");
        u.qq = get(c, "QQ");
        u.authAuditing = get(c, "AUTHAUDITING");
        // Only a stored 1 reads as true; any other value, such as 0, reads as false.
        u.isCertified = c.getInt(c.getColumnIndexOrThrow("ISCERTIFIED")) == 1;
        return u;
    }

    private static String get(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
        // table lacking one of these columns fails here rather than reading null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
