/*
 * Stores push messages in one SQLite table keyed by message id, with each message serialized as
 * JSON, its alert time used for ordering, and a read flag. A single lazily created instance serves
 * the app, and each public method is synchronized on it. savePushMsgs merges a batch with the
 * stored read states, replaces the rows, tells PushMsgClickTraceManager about new unread messages
 * and returns every message newest first. updateMsgUnread, hasUnread and clearMsgs update, test
 * and empty the table.
 */
package net.zenvotro.component.pushmessagemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.Item370PushMsg;
import net.zenvotro.component.pushmessagemanager.PushMsgClickTraceManager;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.db.DBHelperBase;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 推送消息(370)的本地保存: 每条消息按 msgid 一行, 保存消息内容和已读状态; 按时间倒序读出
 */
public class PushMsgDBOperation extends DBHelperBase {

    private static final String DB_NAME = "push_msg.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "push_msg";
    private static final String MSG_ID = "msgid";
    private static final String CONTENT = "content";
    private static final String ALERT_TIME = "alerttime";
    private static final String READED = "readed";

    /**
     * Created on the first getInstance call, using the application from WinBase rather than any
     * caller's context.
     */
    private static PushMsgDBOperation sInstance;

    private PushMsgDBOperation(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    public static synchronized PushMsgDBOperation getInstance() {
        if (sInstance == null) {
            sInstance = new PushMsgDBOperation(WinBase.getApplication());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msgid is the primary key, which is what lets CONFLICT_REPLACE overwrite a message
        // instead of adding a duplicate row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + MSG_ID + " TEXT PRIMARY KEY, " + CONTENT
                + " TEXT, " + ALERT_TIME + " TEXT, " + READED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message and read state instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 保存服务器下发的消息; 本地已读的消息保持已读
     *
     * @return 保存后的全部消息
     */
    public synchronized List<Item370PushMsg> savePushMsgs(List<Item370PushMsg> msgs) {
        if (msgs != null) {
            for (Item370PushMsg msg : msgs) {
                String id = getMsgId(msg);
                if (id == null) {
                    continue;
                }
                // The stored read flag is looked up first, so a message already read locally stays
                // read when the server sends it again.
                Cursor c = query(TABLE, new String[]{READED}, MSG_ID + "=?", new String[]{id}, null, null, null);
                boolean stored;
                try {
                    stored = c.moveToFirst();
                    // Keeps the larger flag: stored 1 with incoming 0 gives 1, and stored 0 with
                    // incoming 1 keeps the incoming 1.
                    if (stored && c.getInt(0) > msg.isReaded()) {
                        msg.setReaded(c.getInt(0));
                    }
                } finally {
                    c.close();
                }
                ContentValues cv = new ContentValues();
                cv.put(MSG_ID, id);
                cv.put(CONTENT, toJson(msg));
                cv.put(ALERT_TIME, msg.getAlertTime());
                cv.put(READED, msg.isReaded());
                // Replace rewrites the whole row, so the content JSON is saved again with the
                // merged read flag.
                getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                // Only a message that was not stored before and is unread raises the red dot; a
                // resent message that is already stored does not.
                if (!stored && msg.isReaded() == 0) {
                    PushMsgClickTraceManager.newMsgSaved();
                }
            }
        }
        // Returns every stored message, not only this batch.
        return getPushMsgs();
    }

    public synchronized List<Item370PushMsg> getPushMsgs() {
        List<Item370PushMsg> list = new ArrayList<Item370PushMsg>();
        // alerttime is compared as TEXT, so the order is chronological only if the time strings
        // sort lexically, as fixed-width numbers do.
        Cursor c = query(TABLE, new String[]{CONTENT}, null, null, null, null, ALERT_TIME + " DESC");
        try {
            while (c.moveToNext()) {
                // Each message is rebuilt from its JSON alone, never from the readed column, so
                // the content must carry the read state; this is why both save paths rewrite
                // CONTENT.
                list.add(new Item370PushMsg(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 把消息的已读状态写入数据库
     */
    public synchronized void updateMsgUnread(Item370PushMsg msg) {
        String id = getMsgId(msg);
        if (id != null) {
            ContentValues cv = new ContentValues();
            cv.put(CONTENT, toJson(msg));
            cv.put(READED, msg.isReaded());
            // A message that was never saved matches no row, so nothing is written and no row is
            // inserted.
            update(TABLE, cv, MSG_ID + "=?", new String[]{id});
        }
    }

    public synchronized boolean hasUnread() {
        Cursor c = query(TABLE, new String[]{MSG_ID}, READED + "=0", null, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public synchronized void clearMsgs() {
        delete(TABLE, null, null);
    }

    private static JSONObject toJsonObject(Item370PushMsg msg) {
        try {
            // Json.to converts a list, so the message is wrapped in a one-element list and the
            // first element of the resulting array is taken.
            return Json.to(Collections.singletonList(msg)).getJSONObject(0);
        } catch (Exception e) {
            WinLog.e(e);
        }
        // A conversion failure gives null, which makes getMsgId return null and callers skip the
        // message.
        return null;
    }

    private static String toJson(Item370PushMsg msg) {
        JSONObject json = toJsonObject(msg);
        return json == null ? null : json.toString();
    }

    /**
     * 消息没有 msgid 时用时间和内容标识它
     */
    private static String getMsgId(Item370PushMsg msg) {
        JSONObject json = toJsonObject(msg);
        if (json == null) {
            return null;
        }
        String id = json.optString(MSG_ID);
        // For example, alert time 100 and message "hi" with no msgid give the id "100|hi"; two
        // such messages with the same time and text share one row.
        return TextUtils.isEmpty(id) ? msg.getAlertTime() + "|" + msg.getMessage() : id;
    }
}
