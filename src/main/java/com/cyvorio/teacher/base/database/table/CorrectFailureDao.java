/*
 * Converts CorrectFailureBean objects to and from rows of a SQLite table with ANSWERID and
 * FAILURECONTENT columns. The framework's write and read hooks delegate to toContentValues and
 * cursorToBean, which must use the same column names as the create statement.
 */
package com.cyvorio.teacher.base.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.cyvorio.teacher.base.database.bean.CorrectFailureBean;

public class CorrectFailureDao extends BaseTable {
    public CorrectFailureDao() {
        super(null, null);
    }

    @Override
    public String getCreateTableSql() {
        // IF NOT EXISTS keeps repeated creation from failing; the _id key is never copied into the
        // bean.
        return "CREATE TABLE IF NOT EXISTS CORRECT_FAILUER_TABLE(_id integer primary key "
                + ",ANSWERID varchar,"
                + "FAILURECONTENT varchar"
                + ")";
    }

    @Override
    public ContentValues getContentValues(Object item) {
        // The cast throws ClassCastException for any other item type.
        return toContentValues((CorrectFailureBean) item);
    }

    @Override
    public Object getItemFromCursor(Cursor cursor) {
        return cursorToBean(cursor);
    }


    public CorrectFailureBean cursorToBean(Cursor cursor) {
        String answerId = cursor.getString(cursor.getColumnIndexOrThrow("ANSWERID"));
        String failureContent = cursor.getString(cursor.getColumnIndexOrThrow("FAILURECONTENT"));
        CorrectFailureBean bean = new CorrectFailureBean();
        bean.answerId = answerId;
        bean.failureContent = failureContent;
        return bean;
    }


    public ContentValues toContentValues(CorrectFailureBean bean) {
        ContentValues values = new ContentValues();
        values.put("ANSWERID", bean.answerId);
        values.put("FAILURECONTENT", bean.failureContent);
        return values;
    }
}
