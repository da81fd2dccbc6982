/*
 * Wraps SQLiteOpenHelper with insert, update, delete, query and execSQL methods that take a table
 * name and pass their arguments straight to SQLiteDatabase. Each call fetches the database from
 * the helper, which opens it on first use: writable for changes, readable for queries. Subclasses
 * supply onCreate and onUpgrade, which SQLiteOpenHelper runs on first open or on a version change.
 */
package net.zenvotro.winbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基类: DBDecorator 通过它读写所属的表. 子类在 onCreate/onUpgrade 中建表.
 */
public abstract class DBHelperBase extends SQLiteOpenHelper {

    public DBHelperBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // The returned Cursor belongs to the caller, who must close it.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
