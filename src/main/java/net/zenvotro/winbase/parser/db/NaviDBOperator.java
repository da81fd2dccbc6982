package net.zenvotro.winbase.parser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.UtilsClose;

/**
 * navi数据表: 每个服务器地址(url)一行, content为解密后的navi明文
 */
public class NaviDBOperator {

    private static final String DB_NAME = "navi.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "navi_table";

    private static NaviDBOperator sNaviDBOperator;
    private final SQLiteDatabase mDB;

    private NaviDBOperator(Context context) {
        mDB = new NaviDBOpenHelper(context).getWritableDatabase();
    }

    public static synchronized NaviDBOperator getInstance(Context context) {
        if (sNaviDBOperator == null) {
            sNaviDBOperator = new NaviDBOperator(context.getApplicationContext());
        }
        return sNaviDBOperator;
    }

    /**
     * 保存一条navi, 同一url的旧记录被替换, 新记录成为最近一条
     */
    public long save(String url, String content) {
        delete("url=?", new String[] { url });
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("content", content);
        return mDB.insert(TABLE, null, cv);
    }

    /**
     * @return 最近保存的navi明文, 没有时为null
     */
    public String getLastContent() {
        Cursor c = null;
        try {
            c = mDB.query(TABLE, new String[] { "content" }, null, null, null, null, "_id DESC", "1");
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            UtilsClose.close(c);
        }
    }

    public List<String> getAllUrls() {
        List<String> urls = new ArrayList<String>();
        Cursor c = null;
        try {
            c = mDB.query(TABLE, new String[] { "url" }, null, null, null, null, "_id DESC");
            while (c.moveToNext()) {
                urls.add(c.getString(0));
            }
        } finally {
            UtilsClose.close(c);
        }
        return urls;
    }

    public int delete(String selection, String[] selectionArgs) {
        return mDB.delete(TABLE, selection, selectionArgs);
    }

    private static class NaviDBOpenHelper extends SQLiteOpenHelper {

        NaviDBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, content TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
