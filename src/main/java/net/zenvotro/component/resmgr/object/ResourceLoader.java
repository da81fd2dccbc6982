package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.protocol.WinProtocol393;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one node for a page: from the stored tree, or from the server with protocol 393, which
 * also stores the node and the subtree it brings. A node read from the database is reported at
 * once on the calling thread; a node fetched from the server is reported on the main thread.
 */
public class ResourceLoader {

    private static final String TAG = ResourceLoader.class.getSimpleName();

    private static final int STATE_NOT_LOADED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int ERR_NOT_LOADED = -1;

    public interface ResourceDownloaderCallback {
        /**
         * @param err 0 on success; the node may carry another tree code than the one asked for
         */
        void onResourceDownloadFinish(int err, ResourceObject r);
    }

    private Context mContext;
    private String mTreeCode;
    private String mPTreeCode;
    private boolean mCanLoadRoot;
    private volatile int mLoadingState = STATE_NOT_LOADED;
    private volatile ResourceDownloaderCallback mCallback;

    public ResourceLoader(Context context, String treecode) {
        this(context, treecode, null);
    }

    /**
     * @param ptreecode given to a loaded node that names no parent
     */
    public ResourceLoader(Context context, String treecode, String ptreecode) {
        mContext = context.getApplicationContext();
        mTreeCode = treecode;
        mPTreeCode = ptreecode;
    }

    /**
     * Only the main screen may fetch the root node from the server; others read it from the
     * database only.
     */
    public void setCanLoadRoot(boolean canLoadRoot) {
        mCanLoadRoot = canLoadRoot;
    }

    public void setCallback(ResourceDownloaderCallback callback) {
        mCallback = callback;
    }

    public void removeCallback() {
        mCallback = null;
    }

    /**
     * @return 0 not loaded (or the last load failed), 1 loading, 2 loaded
     */
    public int getLoadingState() {
        return mLoadingState;
    }

    /**
     * @return true when the last load has already finished, so a waiting dialog can go
     */
    public boolean needHideDialog() {
        return mLoadingState != STATE_LOADING;
    }

    /**
     * The stored node first; the server when it is not stored.
     */
    public void loadResourceObject() {
        mLoadingState = STATE_LOADING;
        try {
            finish(0, ResourceObject.get(mTreeCode), false);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.t(TAG, mTreeCode + " not stored");
            if (isServerAllowed()) {
                fetch(false);
            } else {
                finish(ERR_NOT_LOADED, null, false);
            }
        } catch (JSONException e) {
            WinLog.e(e);
            finish(ERR_NOT_LOADED, null, false);
        }
    }

    /**
     * The server first; the stored node when the server cannot be reached or fails.
     */
    public void loadResourceObjectWithoutCache() {
        mLoadingState = STATE_LOADING;
        if (isServerAllowed() && UtilsNetwork.isNetworkConnected(mContext)) {
            fetch(true);
        } else {
            loadStored(ERR_NOT_LOADED, false);
        }
    }

    /**
     * @return the tab tree codes (children of the root) whose subtree filter contains the tag
     */
    public static List<String> getAllFiltersTreeCode(Context context, String tag) {
        List<String> codes = new ArrayList<String>();
        try {
            for (String tc : ResourceObject.get(ResourceObjBase.getRootTreeCode()).getAllChilds()) {
                String filter = UtilsSharedPreference.getStringValue(context, tc);
                if (filter != null && filter.contains(tag)) {
                    codes.add(tc);
                }
            }
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return codes;
    }

    private boolean isServerAllowed() {
        return mCanLoadRoot || !ResourceObjBase.getRootTreeCode().equals(mTreeCode);
    }

    private void fetch(final boolean fallbackToStored) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int err = ERR_NOT_LOADED;
                try {
                    Response rsp = new WinProtocol393(mContext, mTreeCode).sendSyncRequest();
                    err = rsp.mError != 0 ? rsp.mError : ERR_NOT_LOADED;
                    if (rsp.mError == 0 && !TextUtils.isEmpty(rsp.mContent)) {
                        ResourceObject393 ro393 = new ResourceObject393(mContext, new JSONObject(rsp.mContent));
                        ro393.parse();
                        ro393.update2DB();
                        finish(0, ResourceObject.get(ro393.getTreeCode()), true);
                        return;
                    }
                } catch (Exception e) {
                    WinLog.e(e);
                }
                if (fallbackToStored) {
                    loadStored(err, true);
                } else {
                    finish(err, null, true);
                }
            }
        }).start();
    }

    private void loadStored(int err, boolean onMain) {
        try {
            finish(0, ResourceObject.get(mTreeCode), onMain);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
            finish(err, null, onMain);
        } catch (JSONException e) {
            WinLog.e(e);
            finish(err, null, onMain);
        }
    }

    /**
     * @param onMain report on the main thread rather than on this one
     */
    private void finish(final int err, final ResourceObject obj, boolean onMain) {
        if (err == 0 && obj != null && TextUtils.isEmpty(obj.getParentTreeCode()) && !TextUtils.isEmpty(mPTreeCode)) {
            obj.setParentTreeCode(mPTreeCode);
        }
        mLoadingState = err == 0 ? STATE_LOADED : STATE_NOT_LOADED;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                ResourceDownloaderCallback callback = mCallback;
                if (callback != null) {
                    callback.onResourceDownloadFinish(err, obj);
                }
            }
        };
        if (onMain) {
            UtilsThread.getUIHandler().post(report);
        } else {
            report.run();
        }
    }
}
