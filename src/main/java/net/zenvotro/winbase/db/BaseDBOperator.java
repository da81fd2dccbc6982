/*
 * Owns winbase.db as a process-wide singleton and exposes its two tables through DBDecorator
 * wrappers. Each BaseTable supplies its name and its create and drop SQL, and is built around this
 * helper. onCreate builds both tables. Any version change drops and recreates them, which discards
 * the cached info and the stored actions. saveInfoRecord keeps one content row per protocol type;
 * addActionRecord appends a new row on every call.
 */
package net.zenvotro.winbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.parser.model.ActionItemModel;

import static net.zenvotro.winbase.db.BaseDBColumns.*;

/**
 * 基础库数据库 winbase.db: info 表和 action 表(列见 BaseDBColumns)
 */
public class BaseDBOperator extends DBHelperBase {
    private static final String DB_NAME = "winbase.db";
    private static final int DB_VERSION = 1;

    private static BaseDBOperator sInstance;

    /**
     * The info table keys rows only by the autoincrement id, and type has no unique constraint.
     * Only saveInfoRecord keeps the table to one row per type.
     */
    private final DBDecorator mInfoTable = new BaseTable(this, INFO_TABLE, ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + INFO_TYPE + " INTEGER, " + INFO_CONTENT + " TEXT");

    private final DBDecorator mActionTable = new BaseTable(this, ACTION_TABLE, ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ACTION_TYPE + " INTEGER, " + ACTION_ID + " TEXT, " + ACTION_HASHCODE + " TEXT, " + ACTION_MSG + " TEXT, "
            + ACTION_PAGE + " TEXT, " + ACTION_PAGE_TYPE + " INTEGER, " + ACTION_PRIORITY + " INTEGER, "
            + ACTION_EXPIRY + " TEXT, " + ACTION_EXTRAS + " TEXT, " + ACTION_EXE + " INTEGER DEFAULT 0");

    private BaseDBOperator(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    public static synchronized BaseDBOperator getInstance(Context context) {
        if (sInstance == null) {
            // The application Context is stored, so the singleton does not hold on to an Activity
            // that a caller passed in.
            sInstance = new BaseDBOperator(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(mInfoTable.getCreatesql());
        db.execSQL(mActionTable.getCreatesql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first is needed because the create statements use IF NOT EXISTS and would
        // otherwise keep the old schema.
        db.execSQL(mInfoTable.getDropsql());
        db.execSQL(mActionTable.getDropsql());
        onCreate(db);
    }

    public Cursor getInfoRecord(String[] columns, String selection, String[] selectionArgs, String groupBy,
                                String having, String orderBy) {
        return mInfoTable.query(columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int deleteInfoRecord(String whereClause, String[] whereArgs) {
        return mInfoTable.delete(whereClause, whereArgs);
    }

    /**
     * 缓存一个协议的返回内容, 替换该协议之前缓存的内容
     */
    public long saveInfoRecord(int type, String content) {
        // Deleting before inserting keeps one row per type. For example, saving type 301 twice
        // leaves a single row that holds the second content, with a new, higher _id.
        mInfoTable.delete(INFO_TYPE + "=?", new String[]{String.valueOf(type)});
        ContentValues cv = new ContentValues();
        cv.put(INFO_TYPE, type);
        cv.put(INFO_CONTENT, content);
        return mInfoTable.insert(null, cv);
    }

    public Cursor getActionRecord(String[] columns, String selection, String[] selectionArgs, String groupBy,
                                  String having, String orderBy) {
        return mActionTable.query(columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int deleteActionRecord(String whereClause, String[] whereArgs) {
        return mActionTable.delete(whereClause, whereArgs);
    }

    /**
     * 新增一条未执行(exe=0)的动作
     */
    public long addActionRecord(ActionItemModel model) {
        // There is no check against adding the same actionId or hashcode twice; each call inserts
        // another row.
        ContentValues cv = new ContentValues();
        cv.put(ACTION_TYPE, model.mType);
        cv.put(ACTION_ID, model.mActionId);
        cv.put(ACTION_HASHCODE, model.mHashCode);
        cv.put(ACTION_MSG, model.mMsg);
        cv.put(ACTION_PAGE, model.mPage);
        cv.put(ACTION_PAGE_TYPE, model.mPageType);
        cv.put(ACTION_PRIORITY, model.mPriority);
        cv.put(ACTION_EXPIRY, model.mExpiryDate);
        cv.put(ACTION_EXTRAS, model.mStringExtras);
        return mActionTable.insert(null, cv);
    }

    /**
     * BaseTable only describes a table: its name, its column definitions and the matching create
     * and drop SQL.
     */
    private static class BaseTable extends DBDecorator {
        private final String mName;
        private final String mColumns;

        BaseTable(DBHelperBase helper, String name, String columns) {
            super(helper);
            mName = name;
            mColumns = columns;
        }

        @Override
        public String getCreatesql() {
            // IF NOT EXISTS lets this run on a database that already has the table without
            // failing.
            return "CREATE TABLE IF NOT EXISTS " + mName + " (" + mColumns + ")";
        }

        @Override
        public String getDropsql() {
            return "DROP TABLE IF EXISTS " + mName;
        }

        @Override
        public String getTableName() {
            return mName;
        }
    }
}
