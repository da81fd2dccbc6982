/*
 * Uses a KvDb table as a set by storing each value as a key with an empty value. Adding a
 * duplicate therefore replaces its row and moves it to the end of the order.
 */
package net.zenvotro.winbase.sql;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 存在 KvDb 表中的字符串集合, 按加入顺序返回. useTable 切换到同库的另一张表.
 */
public class SerialSet {

    private final KvDb mDb;
    private Table mTab;

    public SerialSet(Context context, String db, String table) {
        mDb = new KvDb(context, db);
        mTab = mDb.tab(table);
    }

    public void useTable(String table) {
        // The earlier table keeps its contents; later calls touch only the newly selected one.
        mTab = mDb.tab(table);
    }

    public void add(String value) {
        mTab.put(value, "");
    }

    public void remove(String value) {
        mTab.remove(value);
    }

    public List<String> getAll() {
        List<String> all = new ArrayList<String>();
        for (RowItem item : mTab.queryAll()) {
            all.add(item.key);
        }
        return all;
    }

    public void clear() {
        mTab.clear();
    }
}
