/*
 * Gives SQLite access through DataSrcDBHelper to two tables. CRM_ERROR_CODE_DESC maps an integer
 * code in "_id" to its description; CRM_DATA_SRC maps a source name to the JSON text of a
 * DataSrcEntity. Writes use replace, which inserts a row or overwrites one whose unique key
 * conflicts. Exceptions are logged and returned as false or null instead of being thrown. One
 * shared instance is built from the application context.
 */
package net.zenvotro.winbase.datasrc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.zenvotro.winbase.datasrc.entity.DataSrcEntity;
import net.zenvotro.winbase.datasrc.entity.ErrorCodeEntity;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class DataSrcDBOperation {

    private Context mContext;

    private DataSrcDBHelper mHelper;

    private static DataSrcDBOperation sInstance;

    private static final String TAG = DataSrcDBOperation.class.getSimpleName();

    /**
     * Keeps the application context, so the singleton does not hold on to an activity; contexts
     * passed in later calls are ignored.
     */
    public static DataSrcDBOperation getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new DataSrcDBOperation(context.getApplicationContext());
        }
        return sInstance;
    }

    private DataSrcDBOperation(Context context){
        mHelper = new DataSrcDBHelper(context);
    }

    /**
     * A null or empty list returns false without opening the database. All rows are written in one
     * transaction, so any failure rolls back the whole batch and returns false. The ContentValues
     * object is reused, since both keys are overwritten on each pass.
     */
    public boolean saveErrorCodes(List<ErrorCodeEntity> errorCodes) {
        boolean success = false;
        if(errorCodes == null || errorCodes.isEmpty()) {
            return success;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for(ErrorCodeEntity errorCode : errorCodes) {
                values.put("_id", errorCode.mErrorCode);
                values.put("error_desc", errorCode.mErrorDesc);
                db.replace("CRM_ERROR_CODE_DESC", null, values);
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            if(db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return success;
    }

    public ErrorCodeEntity getErrorCode(int errorCode) {
        Cursor c = null;
        ErrorCodeEntity entity = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            // The code is turned into a string selection argument, for example 1001 becomes
            // "1001".
            c = db.query("CRM_ERROR_CODE_DESC", null, "_id=?", new String[] { errorCode+"" }, null, null, null);
            if(c != null && c.moveToNext()) {
                entity = new ErrorCodeEntity();
                entity.mErrorCode = c.getInt(c.getColumnIndex("_id"));
                entity.mErrorDesc = c.getString(c.getColumnIndex("error_desc"));
            }
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(c);
        }
        return entity;
    }

    /**
     * Deletes every row in the description table; returns true when no exception was raised.
     */
    public boolean clearErrorCodes() {
        boolean success = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.delete("CRM_ERROR_CODE_DESC", null, null);
            success = true;
        } catch (Exception e) {
            WinLog.e(e);
        }
        return success;
    }

    /**
     * Stores the entity's full JSON under its datasrc name; getDataSrc parses it back.
     */
    public boolean saveDataSrc(DataSrcEntity dataSrcEntity) {
        boolean success = false;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("src_name", dataSrcEntity.getDataSrc());
            values.put("src_data", dataSrcEntity.toJsonObject().toString());
            db.replace("CRM_DATA_SRC", null, values);
            success = true;
        } catch (Exception e) {
            WinLog.e(e);
        }
        return success;
    }

    /**
     * Returns null when no row matches or when the stored text fails to parse as JSON.
     */
    public DataSrcEntity getDataSrc(String srcName) {
        Cursor c = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            c = db.query("CRM_DATA_SRC", null, "src_name=?", new String[] {srcName}, null, null, null);

            if(c != null && c.moveToNext()) {
                String jsonStr = c.getString(c.getColumnIndex("src_data"));
                JSONObject jsonObject = new JSONObject(jsonStr);
                return DataSrcEntity.creatByJsonObject(jsonObject);
            }
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(c);
        }
        return null;
    }

}
