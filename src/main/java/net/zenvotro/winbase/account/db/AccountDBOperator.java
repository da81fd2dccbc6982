/*
 * Reads and writes account_table through one writable database handle owned by a lazily created
 * singleton. saveAccount replaces any row with the same name so the saved account is inserted
 * after the rest, and getLastAccount reads the row the query returns last as the current user.
 * getAccount looks up by name and delAccount removes by name. Each read copies a cursor row's
 * columns into a new WinAccount and closes the cursor.
 */
package net.zenvotro.winbase.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.account.WinAccount;

/**
 * this class is used to operate db
 * <p/>
 */
public class AccountDBOperator {
    /**
     * Single writable handle opened in the constructor and kept for the life of the singleton.
     */
    private SQLiteDatabase mDB = null;

    private AccountDBOpenHelper mAccountDBOpenHelper;
    private static AccountDBOperator sAccountDBOperator;

    private AccountDBOperator(Context c) {
        mAccountDBOpenHelper = new AccountDBOpenHelper(c, AccountDBOpenHelper.DB_VERSION);
        mDB = mAccountDBOpenHelper.getWritableDatabase();
    }

    /**
     * Synchronized so concurrent first calls share one open helper; the context from the first
     * call is the one kept.
     */
    public synchronized static AccountDBOperator getInstance(Context c) {
        if (null == sAccountDBOperator) {
            sAccountDBOperator = new AccountDBOperator(c);
        }
        return sAccountDBOperator;
    }

    public long saveAccount(String url, String name, String token, long expires, String baid, String contact_id, String tag, String citycode) {
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("name", name);
        cv.put("token", token);
        cv.put("expires", expires);
        cv.put("baid", baid);
        cv.put("contact_id", contact_id);
        cv.put("atag", tag);
        cv.put("citycode", citycode);
        long result = 0;
        // Upsert keyed by name: an existing row is deleted and inserted again so it becomes the
        // last row, otherwise a new row is inserted. The result is the new row id, and -1 if the
        // insert fails.
        if (getAccount(name) != null) {
            String where = "name"
                    + "=?";
            String[] args = {name};
            // Delete and insert commit together: if insert returns -1 the transaction is never
            // marked successful, so the delete rolls back and the old row stays.
            mDB.beginTransaction();
            try {
                mDB.delete("account_table", where, args);
                result = mDB.insert("account_table", null, cv);
                if (result != -1) {
                    mDB.setTransactionSuccessful();
                }
            } finally {
                mDB.endTransaction();
            }
        } else {
            result = mDB.insert("account_table", null, cv);
        }
        return result;
    }

    public void delAccount(String name) {
        String where = "name" + "=?";
        String[] whereArgs = {name};
        mDB.delete("account_table", where, whereArgs);
    }

    /**
     * With a null name there is no WHERE clause and the first row of the whole table is returned;
     * if several rows share a name, the first one returned wins. Returns null when nothing
     * matches.
     */
    public WinAccount getAccount(String name) {
        WinAccount act = null;
        String selection = null;
        String[] selectionArgs = null;
        if (null != name) {
            selection = "name" + "=?";
            selectionArgs = new String[]{name};
        }
        Cursor c = mDB.query("account_table", AccoutDBColumns.ACCOUNT_TABLE_ALL_COLUMNS, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                act = new WinAccount();
                c.moveToFirst();

                act.mName = c.getString(c.getColumnIndex("name"));
                act.mToken = c.getString(c.getColumnIndex("token"));
                act.mExpires = c.getLong(c.getColumnIndex("expires"));
                act.mBaId = c.getString(c.getColumnIndex("baid"));
                act.mContactId = c.getString(c.getColumnIndex("contact_id"));
                act.mTag = c.getString(c.getColumnIndex("atag"));
                act.mCityCodes = c.getString(c.getColumnIndex("citycode"));
            }
            c.close();
        }
        return act;
    }

    /**
     * Takes the row that the unordered full-table query returns last; saveAccount's
     * delete-and-reinsert is what places a saved account after the others. Returns null on an
     * empty table.
     */
    public WinAccount getLastAccount() {
        Cursor c = mDB.query("account_table", AccoutDBColumns.ACCOUNT_TABLE_ALL_COLUMNS, null, null, null, null, null);
        WinAccount account;
        if (c != null) {
            if (c.moveToLast()) {
                account = new WinAccount();
                account.mName = c.getString(c.getColumnIndex("name"));
                account.mToken = c.getString(c.getColumnIndex("token"));
                account.mExpires = c.getLong(c.getColumnIndex("expires"));
                account.mBaId = c.getString(c.getColumnIndex("baid"));
                account.mContactId = c.getString(c.getColumnIndex("contact_id"));
                account.mTag = c.getString(c.getColumnIndex("atag"));
                account.mCityCodes = c.getString(c.getColumnIndex("citycode"));
                c.close();
                return account;
            } else {
                c.close();
            }
        }
        return null;
    }
}
