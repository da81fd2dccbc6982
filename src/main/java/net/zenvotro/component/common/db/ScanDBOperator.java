package net.zenvotro.component.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import net.zenvotro.winbase.db.DBHelperBase;

/**
 * 促销扫码记录: 每个码一条(所属活动, 商品 sku, 状态, 扫码时间)
 */
public class ScanDBOperator extends DBHelperBase {

    private static final String DB_NAME = "scan_record.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "scan_record";
    private static final String CODE = "code";
    private static final String ACVT_ID = "acvtid";
    private static final String SKU = "sku";
    private static final String STATUS = "status";
    private static final String TIME = "time";

    private static ScanDBOperator sInstance;

    private ScanDBOperator(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    public static synchronized ScanDBOperator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScanDBOperator(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + CODE + " TEXT PRIMARY KEY, " + ACVT_ID
                + " TEXT, " + SKU + " TEXT, " + STATUS + " TEXT, " + TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean hasRecord(String code) {
        return getRecordStateByCode(code) != null;
    }

    public void addRecord(String acvtId, String sku, String code, String status) {
        ContentValues cv = new ContentValues();
        cv.put(CODE, code);
        cv.put(ACVT_ID, acvtId);
        cv.put(SKU, sku);
        cv.put(STATUS, status);
        cv.put(TIME, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateRecord(String code, String status) {
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status);
        update(TABLE, cv, CODE + "=?", new String[]{code});
    }

    /**
     * @return 码的状态, 没有记录时为 null
     */
    public String getRecordStateByCode(String code) {
        Cursor c = query(TABLE, new String[]{STATUS}, CODE + "=?", new String[]{code}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public int getAllRecordNum(String acvtId) {
        return count(ACVT_ID + "=?", new String[]{acvtId});
    }

    public int getTodayRecordNum(String acvtId) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return count(ACVT_ID + "=? AND " + TIME + ">=?",
                new String[]{acvtId, String.valueOf(today.getTimeInMillis())});
    }

    private int count(String selection, String[] args) {
        Cursor c = query(TABLE, new String[]{"COUNT(*)"}, selection, args, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
