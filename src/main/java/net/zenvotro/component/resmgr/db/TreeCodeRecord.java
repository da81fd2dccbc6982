package net.zenvotro.component.resmgr.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.sql.KvDb;
import net.zenvotro.winbase.sql.RowItem;
import net.zenvotro.winbase.sql.Table;

/**
 * The flat resource tree: one row per node, treecode -> node JSON, in the key-value table
 * "treecode_record" of resmgr.db.
 */
public class TreeCodeRecord {

    private static final String DB_NAME = "resmgr.db";
    private static final String TABLE = "treecode_record";
    private static KvDb sDb;

    private final Table mTable;

    public static class NotExistInDBException extends Exception {
        public NotExistInDBException(String msg) {
            super(msg);
        }
    }

    public TreeCodeRecord() {
        mTable = getTable(TABLE);
    }

    /**
     * One helper for the whole process; each call gets a table on the currently open database.
     */
    static synchronized Table getTable(String name) {
        if (sDb == null) {
            sDb = new KvDb(WinBase.getApplication(), DB_NAME);
        }
        return sDb.tab(name);
    }

    public boolean isExist(String treecode) {
        return getJsonString(treecode) != null;
    }

    /**
     * @return null when the node is not stored
     */
    public String getJsonString(String treecode) {
        if (TextUtils.isEmpty(treecode)) {
            return null;
        }
        return mTable.get(treecode);
    }

    /**
     * Adds or replaces every node of the map in one transaction.
     */
    public void addToTable(HashMap<String, String> map) {
        SQLiteDatabase db = sDb.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    mTable.put(entry.getKey(), entry.getValue());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(String treecode, String json) {
        mTable.put(treecode, json);
    }

    public void delete(String treecode) {
        mTable.remove(treecode);
    }

    public void clearTable() {
        mTable.clear();
    }

    public ArrayList<String> getAllTreeCode() {
        ArrayList<String> codes = new ArrayList<String>();
        for (RowItem item : mTable.queryAll()) {
            codes.add(item.key);
        }
        return codes;
    }
}
