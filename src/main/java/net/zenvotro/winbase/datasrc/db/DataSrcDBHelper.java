package net.zenvotro.winbase.datasrc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates CRM_DATA_SRC (one JSON row per source name) and CRM_ERROR_CODE_DESC (error code to
 * text). Both keys are primary keys, so replace() overwrites a row with the same key.
 */
public class DataSrcDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "datasrc.db";

    private static final int DB_VERSION = 1;

    public DataSrcDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE CRM_DATA_SRC (src_name TEXT PRIMARY KEY, src_data TEXT);");
        db.execSQL("CREATE TABLE CRM_ERROR_CODE_DESC (_id INTEGER PRIMARY KEY, error_desc TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
