/*
 * Sends protocol 302 when refreshDownloadList is called. When the reply has no error, it walks the
 * reply's list and creates a DownloadManager task for each item with a non-empty URL not yet in
 * the download database. One instance, holding the application's context, is shared through
 * getWin302HelperManager.
 */
package net.zenvotro.wincrm.frame.downloadui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the download list from the server with protocol 302 (GET, needs a logged-in account)
 * and queues every item whose URL is not stored yet. Request: {}. Reply:
 * {"list":[{"id","category","type":int,"url","md5","info","desc","version":int,"tags"}]}, "info"
 * being the name shown in the download centre and "tags" "|"-separated.
 */
public class WinProtocol302Helper
{
    private static final String TAG = WinProtocol302Helper.class.getSimpleName();

    private static WinProtocol302Helper sManager;

    private Context mContext;

    private WinProtocol302Helper(Context context)
    {
        mContext = context;
    }

    /**
     * synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized WinProtocol302Helper getWin302HelperManager()
    {
        if (sManager == null)
        {
            // The application's context is used because the instance lives in a static field.
            sManager = new WinProtocol302Helper(WinBase.getApplication());
        }
        return sManager;
    }

    public void refreshDownloadList()
    {
        WinProtocolBase p302 = new WinProtocolBase(mContext)
        {
            {
                // Instance initializer that sets the protocol id of this anonymous subclass before
                // any request is built.
                PROTOCOL_ID = 302;
            }

            @Override
            public String getRequestInfo()
            {
                return new JSONObject().toString();
            }

            @Override
            public void onResult(int type, Response response, String msg)
            {
                // Only an error code of 0 leads to parsing; any other reply is ignored, leaving
                // the stored list as it was.
                if (response.mError == 0)
                {
                    addNewDownloads(response.mContent);
                }
            }

            @Override
            public int getProtocalType()
            {
                return GET;
            }
        };
        p302.sendRequest(true);
    }

    private void addNewDownloads(String content)
    {
        DownloadDBOperator dbOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
        DownloadManager manager = DownloadManager.getDownLoadManager(mContext);
        try
        {
            JSONArray list = new JSONObject(content).optJSONArray("list");
            // A reply without list, or with list not an array, adds nothing.
            for (int i = 0; list != null && i < list.length(); i++)
            {
                // getJSONObject throws on an entry that is not an object, and the catch below then
                // ends the whole loop, so the items after it are skipped.
                JSONObject item = list.getJSONObject(i);
                DownloadItemModel m = new DownloadItemModel();
                m.mUrl = item.optString("url", null);
                // The URL is the key for deduplication: a URL already stored is skipped, whatever
                // the other fields say.
                if (TextUtils.isEmpty(m.mUrl) || isStored(dbOperator, m.mUrl))
                {
                    continue;
                }
                m.mItemId = item.optString("id", null);
                m.mCategory = item.optString("category", null);
                m.mMd5 = item.optString("md5", null);
                m.mInfo = item.optString("info", null);
                m.mDesc = item.optString("desc", null);
                m.mTags = item.optString("tags", null);
                m.mVersion = item.optInt("version");
                manager.createTask(new DownloadRequest(m, null, 0, item.optInt("type")));
                WinLog.t(TAG, "new download " + m.mUrl);
            }
        }
        catch (JSONException e)
        {
            WinLog.e(e);
        }
    }

    private boolean isStored(DownloadDBOperator dbOperator, String url)
    {
        // Looks the URL up in the res_url column, and any matching row counts as stored; the
        // cursor is closed in finally even when getCount throws.
        Cursor c = dbOperator.getDownloadByTags(null, true, "res_url=?", new String[]{url}, "asc");
        try
        {
            return c.getCount() > 0;
        }
        finally
        {
            c.close();
        }
    }
}
