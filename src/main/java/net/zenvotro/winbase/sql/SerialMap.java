/*
 * Stores numbers in one table of its own KvDb by writing them as decimal text and parsing them
 * back on read.
 */
package net.zenvotro.winbase.sql;

import android.content.Context;

/**
 * 存在 KvDb 表中的键值对, 数值以文本保存. 用完调用 close().
 */
public class SerialMap {

    private final KvDb mDb;
    private final Table mTab;

    public SerialMap(Context context, String db, String table) {
        mDb = new KvDb(context, db);
        mTab = mDb.tab(table);
    }

    public int getInt(String key, int def) {
        String value = mTab.get(key);
        // A missing key gives def. Text that is not an int, such as a putLong value outside int
        // range, makes Integer.parseInt throw NumberFormatException.
        return value == null ? def : Integer.parseInt(value);
    }

    public void putInt(String key, int value) {
        mTab.put(key, String.valueOf(value));
    }

    public long getLong(String key, long def) {
        String value = mTab.get(key);
        return value == null ? def : Long.parseLong(value);
    }

    public void putLong(String key, long value) {
        mTab.put(key, String.valueOf(value));
    }

    public void remove(String key) {
        mTab.remove(key);
    }

    public void clear() {
        mTab.clear();
    }

    public void close() {
        mDb.close();
    }
}
