/*
 * Caches three Q&A lists in one SQLite table keyed by list name and item id, reached through the
 * static Mine, Hot and Answer handles. Each handle goes through the lazily made singleton. Its
 * synchronized put and get hold the instance's monitor, and Questions.replaceAll takes the same
 * monitor, so a reader never sees a list between its delete and its re-inserts. Rows come back in
 * rowid order, which follows insertion.
 */
package net.zenvotro.wincrm.frame.qa2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.Item379;
import net.zenvotro.component.protocol.datamodle.Result379ViewAnswer;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.db.DBHelperBase;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Local copy of the Q&amp;A (379): the user's questions (Mine), the hot list (Hot), each in the
 * server's order, and the answers seen (Answer). One table, a row per list and item id holding
 * the item's JSON.
 */
public class QaDb extends DBHelperBase {

    private static final String DB_NAME = "qa.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "qa";
    private static final String LIST = "list";
    private static final String ITEM_ID = "itemid";
    private static final String CONTENT = "content";

    public static final Questions Mine = new Questions("mine");

    public static final Questions Hot = new Questions("hot");

    public static final Answers Answer = new Answers();

    private static QaDb sInstance;

    private QaDb(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    private static synchronized QaDb getInstance() {
        if (sInstance == null) {
            sInstance = new QaDb(WinBase.getApplication());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets one item id sit in several lists but only once per list; put
        // relies on it to overwrite.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + LIST + " TEXT, " + ITEM_ID + " TEXT, " + CONTENT
                + " TEXT, PRIMARY KEY (" + LIST + ", " + ITEM_ID + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every cached row, so the lists stay empty until the next
        // server reply refills them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private synchronized void put(String list, String itemId, String content) {
        ContentValues cv = new ContentValues();
        cv.put(LIST, list);
        cv.put(ITEM_ID, itemId);
        cv.put(CONTENT, content);
        // On a clash SQLite deletes the old row and inserts a new one, so the item gets a fresh
        // rowid and moves to the end of its list's order.
        getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the contents of list, item itemId only when it is not null, in the order stored
     */
    private synchronized List<String> get(String list, String itemId) {
        List<String> contents = new ArrayList<String>();
        // A null itemId drops the second condition and returns the whole list.
        String where = LIST + "=?" + (itemId == null ? "" : " AND " + ITEM_ID + "=?");
        String[] args = itemId == null ? new String[] {list} : new String[] {list, itemId};
        Cursor c = query(TABLE, new String[] {CONTENT}, where, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                contents.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return contents;
    }

    /** One list of questions. */
    public static class Questions {

        private final String mList;

        Questions(String list) {
            mList = list;
        }

        public List<Item379> selectAll() {
            List<Item379> items = new ArrayList<Item379>();
            // A row whose JSON fails to parse is logged and skipped, so the result can be shorter
            // than the stored list.
            for (String content : getInstance().get(mList, null)) {
                try {
                    items.add(Json.from(content, Item379.class));
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
            return items;
        }

        /**
         * Keeps items in place of the list's rows.
         */
        public void replaceAll(List<Item379> items) throws JSONException {
            JSONArray rows = Json.to(items);
            QaDb db = getInstance();
            synchronized (db) {
                // Deleting first makes rowids follow the order of items. A duplicate itemId keeps
                // only its last copy, in that copy's place: ids a,b,a store b then a. A
                // JSONException part way through leaves only the rows put so far.
                db.delete(TABLE, LIST + "=?", new String[] {mList});
                for (int i = 0; i < items.size(); i++) {
                    db.put(mList, items.get(i).itemId, rows.getJSONObject(i).toString());
                }
            }
        }
    }

    /** The answers seen, by question id. */
    public static class Answers {

        /**
         * @return the answer kept for itemId, success false when there is none
         */
        public Result379ViewAnswer getAnswer(String itemId) {
            Result379ViewAnswer answer = new Result379ViewAnswer();
            // Only the first stored row counts; a null itemId would match every answer row.
            List<String> contents = getInstance().get("answer", itemId);
            if (!contents.isEmpty()) {
                try {
                    Json.from(contents.get(0), answer);
                    // success turns true only after the JSON has filled answer; a missing row or a
                    // parse failure leaves it as the new object had it.
                    answer.success = true;
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
            return answer;
        }

        public void save(String itemId, String content) {
            // The raw reply text is stored, and a later save for the same itemId replaces it.
            getInstance().put("answer", itemId, content);
        }
    }
}
