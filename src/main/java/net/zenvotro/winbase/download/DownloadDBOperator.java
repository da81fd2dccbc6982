/*
 * Keeps download rows in SQLite through the DownloadDBOpenHelper instance: one row per download in
 * download_items, plus vote counts in download_votes and thumbnails in download_thumbnails, both
 * keyed by that row's id. Rows are written when a task is created and updated while it runs. The
 * query methods hand back open Cursors. mappingToRequest turns a cursor row back into a
 * DownloadRequest. A single shared instance is handed out, so every caller uses the same helper.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;

/**
 * Reads and writes the download tables of DownloadDBOpenHelper. A row's res_tag holds the item's
 * tags joined by "|"; res_dst holds the stored file path.
 */
public class DownloadDBOperator {

    /**
     * Rows here are keyed by _id; download_votes and download_thumbnails point back to it through
     * download_id.
     */
    private static final String TABLE_ITEMS = "download_items";
    private static final String TABLE_VOTES = "download_votes";

    /**
     * Created on the first getDownloadDBOperator call and kept for the rest of the process.
     */
    private static DownloadDBOperator sOperator;

    private DownloadDBOpenHelper mHelper;

    private DownloadDBOperator(Context context) {
        mHelper = DownloadDBOpenHelper.getInstance(context);
    }

    /**
     * Synchronized so two threads calling at once still share one instance; the context only
     * matters on the first call.
     */
    public static synchronized DownloadDBOperator getDownloadDBOperator(Context context) {
        if (sOperator == null) {
            sOperator = new DownloadDBOperator(context);
        }
        return sOperator;
    }

    /**
     * Writes a new row for the request and returns its id, -1 on failure.
     */
    long insertTaskRecord(DownloadRequest request) {
        DownloadItemModel m = request.getModel();
        // Progress starts at 0 here; DownloadManager.saveState recomputes res_progress from size
        // and completed bytes each time it saves.
        ContentValues cv = new ContentValues();
        cv.put("res_id", m.mItemId);
        cv.put("res_dt", m.mDownloadType);
        cv.put("res_category", m.mCategory);
        cv.put("res_type", m.mFileType);
        cv.put("res_info", m.mInfo);
        cv.put("res_desc", m.mDesc);
        cv.put("res_version", m.mVersion);
        cv.put("res_url", m.mUrl);
        cv.put("res_md5", m.mMd5);
        cv.put("res_nw", m.mNw);
        cv.put("res_replace", m.mReplace);
        cv.put("res_tag", m.mTags);
        cv.put("res_dst", request.getStoredFilePath());
        cv.put("res_size", request.getSizeTotal());
        cv.put("res_completed", request.getByteCompleted());
        cv.put("res_progress", 0);
        cv.put("res_task_state", request.getState());
        // insert gives -1 when the row could not be written; createTask stores whatever comes back
        // as the model's mDbId.
        return mHelper.getWritableDatabase().insert(TABLE_ITEMS, null, cv);
    }

    public void updateTaskRecord(String where, String[] whereArgs, ContentValues cv) {
        mHelper.getWritableDatabase().update(TABLE_ITEMS, cv, where, whereArgs);
    }

    /**
     * Deletes the row and the thumbnails and votes kept for it.
     */
    public void deleteTaskRecord(long rowId) {
        // The same id string is bound to the placeholder of each of the three deletes.
        String[] args = {String.valueOf(rowId)};
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(TABLE_ITEMS, "_id=?", args);
        db.delete("download_thumbnails", "download_id=?", args);
        db.delete(TABLE_VOTES, "download_id=?", args);
    }

    /**
     * Rows carrying the given tags and matching where/args.
     *
     * @param matchAny true: a row needs one of the tags; false: all of them. No tags: every row.
     * @param order    "asc" lists oldest rows first; anything else, newest first
     */
    public Cursor getDownloadByTags(String[] columns, List<String> tags, boolean matchAny, String where,
                                    String[] args, String order) {
        StringBuilder sel = new StringBuilder();
        List<String> selArgs = new ArrayList<String>();
        // Each tag adds one LIKE test; null or empty tags leave the tag part out. Wrapping res_tag
        // in '|' lets the first and last tags match too: res_tag "a|b" becomes "|a|b|", which the
        // pattern "%|b|%" for tag b matches, while tag "ab" gives "%|ab|%" and does not.
        if (tags != null && !tags.isEmpty()) {
            sel.append('(');
            for (int i = 0; i < tags.size(); i++) {
                if (i > 0) {
                    sel.append(matchAny ? " OR " : " AND ");
                }
                sel.append("('|' || res_tag || '|') LIKE ?");
                selArgs.add("%|" + tags.get(i) + "|%");
            }
            sel.append(')');
        }
        // Tag arguments are added before the caller's args, matching the order of their
        // placeholders in the selection; where is wrapped in parentheses so an OR inside it stays
        // inside the AND.
        if (!TextUtils.isEmpty(where)) {
            if (sel.length() > 0) {
                sel.append(" AND ");
            }
            sel.append('(').append(where).append(')');
            if (args != null) {
                selArgs.addAll(Arrays.asList(args));
            }
        }
        // Compared ignoring case, so "ASC" works too; null falls to DESC.
        String orderBy = "asc".equalsIgnoreCase(order) ? "_id ASC" : "_id DESC";
        // An empty selection goes in as null so every row comes back, with an empty argument
        // array.
        return mHelper.getReadableDatabase().query(TABLE_ITEMS, columns, sel.length() == 0 ? null : sel.toString(),
                selArgs.toArray(new String[selArgs.size()]), null, null, orderBy);
    }

    public Cursor getDownloadByTags(List<String> tags, boolean matchAny, String where, String[] args, String order) {
        return getDownloadByTags(null, tags, matchAny, where, args, order);
    }

    /**
     * The rows with that MD5, already moved to the first one.
     */
    public Cursor getDownloadItemByMD5(String md5) {
        // When no row matches, moveToFirst returns false and the cursor is still returned, so
        // callers check getCount or isAfterLast before reading.
        Cursor c = mHelper.getReadableDatabase().query(TABLE_ITEMS, null, "res_md5=?", new String[]{md5},
                null, null, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Builds a request from the cursor's current row (all columns). A row left running by an
     * earlier process comes back paused.
     */
    public DownloadRequest mappingToRequest(Cursor c) {
        DownloadItemModel m = new DownloadItemModel();
        // getColumnIndex needs each named column in the cursor, so it must come from a query with
        // null columns.
        m.mDbId = c.getLong(c.getColumnIndex("_id"));
        m.mItemId = c.getString(c.getColumnIndex("res_id"));
        m.mCategory = c.getString(c.getColumnIndex("res_category"));
        m.mInfo = c.getString(c.getColumnIndex("res_info"));
        m.mDesc = c.getString(c.getColumnIndex("res_desc"));
        m.mVersion = c.getInt(c.getColumnIndex("res_version"));
        m.mUrl = c.getString(c.getColumnIndex("res_url"));
        m.mMd5 = c.getString(c.getColumnIndex("res_md5"));
        m.mNw = c.getInt(c.getColumnIndex("res_nw"));
        m.mReplace = c.getString(c.getColumnIndex("res_replace"));
        m.mTags = c.getString(c.getColumnIndex("res_tag"));
        String dst = c.getString(c.getColumnIndex("res_dst"));
        // The constructor builds its own path from the URL inside dir; setStoredFilePath below
        // restores the exact stored path. A null res_dst gives a null dir, and the constructor
        // then picks the default dir by file type.
        String dir = dst == null ? null : new File(dst).getParent();
        // res_dt and res_type go through the constructor, which writes them into the model.
        DownloadRequest request = new DownloadRequest(m, dir, c.getInt(c.getColumnIndex("res_dt")),
                c.getInt(c.getColumnIndex("res_type")));
        if (dst != null) {
            request.setStoredFilePath(dst);
        }
        request.mSizeTotal = c.getLong(c.getColumnIndex("res_size"));
        request.mByteCompleted = c.getLong(c.getColumnIndex("res_completed"));
        int state = c.getInt(c.getColumnIndex("res_task_state"));
        // These three states mark a row left mid-run. Turning them into paused lets
        // DownloadManager.start see the request as inactive and run it again, as resumeTasks does.
        if (state == DownloadRequest.STATE_WAITING || state == DownloadRequest.STATE_CONNECTING
                || state == DownloadRequest.STATE_DOWNLOADING) {
            state = DownloadRequest.STATE_PAUSED;
        }
        request.mState = state;
        return request;
    }

    /**
     * Stores the vote counts of one download, replacing earlier counts of the same type.
     *
     * @param addNum added to every count before it is stored
     */
    public void addDownloadVotes(String resId, long downloadId, List<VoteItem> votes, int addNum) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // One transaction covers every delete and insert, so the counts are replaced together or,
        // if anything throws, not at all.
        db.beginTransaction();
        try {
            for (VoteItem vote : votes) {
                // Deleting before each insert keeps one row per download and type; if the list
                // holds a type twice, the later entry wins.
                db.delete(TABLE_VOTES, "download_id=? AND type=?",
                        new String[]{String.valueOf(downloadId), vote.getType()});
                ContentValues cv = new ContentValues();
                cv.put("res_id", resId);
                cv.put("download_id", downloadId);
                cv.put("type", vote.getType());
                cv.put("name", vote.getName());
                // A count of 5 with addNum 1 is stored as 6.
                cv.put("num", vote.getNum() + addNum);
                db.insert(TABLE_VOTES, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran; an exception skips
            // that call and the work is rolled back.
            db.endTransaction();
        }
    }

    public Cursor getDownloadVotes(String[] columns, String selection, String[] args, String groupBy,
                                   String having, String orderBy) {
        return mHelper.getReadableDatabase().query(TABLE_VOTES, columns, selection, args, groupBy, having, orderBy);
    }
}
