/*
 * Holds one quoted table name and a writable database. Every operation runs immediately against
 * SQLite, and each read builds a fresh list from a cursor that is closed before returning.
 */
package net.zenvotro.winbase.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * KvDb 中的一张键值表. 查询按写入顺序返回; 重复 put 同一个 key 会替换旧值并排到最后.
 */
public class Table {

    private final SQLiteDatabase mDb;
    private final String mName;

    Table(SQLiteDatabase db, String name) {
        mDb = db;
        mName = "\"" + name + "\"";
    }

    public void put(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a new rowid, which is
        // why a key that is put again sorts last.
        mDb.insertWithOnConflict(mName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 没有这个 key 时返回 null
     */
    public String get(String key) {
        Cursor c = mDb.query(mName, new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
        try {
            // key is the primary key, so at most one row matches. The finally block closes the
            // cursor even if reading throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void remove(String key) {
        mDb.delete(mName, "key=?", new String[]{key});
    }

    public void clear() {
        mDb.delete(mName, null, null);
    }

    public List<RowItem> queryAll() {
        return query(null);
    }

    /**
     * @param pageIndex 从 0 开始的页号
     */
    public List<RowItem> queryAllByPage(int pageIndex, int pageSize) {
        // For example, pageIndex 2 with pageSize 10 gives the limit "20,10", which skips 20 rows
        // and returns the next 10.
        return query(pageIndex * pageSize + "," + pageSize);
    }

    private List<RowItem> query(String limit) {
        List<RowItem> list = new ArrayList<RowItem>();
        // Ordering by rowid gives insertion order, and a null limit returns every row.
        Cursor c = mDb.query(mName, new String[]{"key", "value"}, null, null, null, null, "rowid", limit);
        try {
            while (c.moveToNext()) {
                RowItem item = new RowItem();
                item.key = c.getString(0);
                item.value = c.getString(1);
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
