/*
 * Opens a SQLite file at schema version 1 with no fixed tables, so onCreate and onUpgrade do
 * nothing and tables exist only through tab.
 */
package net.zenvotro.winbase.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 键值数据库: 一个库文件里可以有多张键值表(key TEXT 主键, value TEXT), 表在 tab() 时按需创建
 */
public class KvDb extends SQLiteOpenHelper {

    public KvDb(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Table tab(String name) {
        SQLiteDatabase db = getWritableDatabase();
        // Wrapping the name in double quotes makes SQLite treat it as an identifier. IF NOT EXISTS
        // lets tab be called repeatedly for the same name.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + name + "\" (key TEXT PRIMARY KEY, value TEXT)");
        return new Table(db, name);
    }
}
