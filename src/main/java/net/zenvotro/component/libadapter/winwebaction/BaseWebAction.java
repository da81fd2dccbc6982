package net.zenvotro.component.libadapter.winwebaction;

import android.app.Activity;
import android.content.Intent;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A web action: one call a web page makes by name, through a Cordova page or a JS bridge page.
 * Subclasses live in net.zenvotro.winwebaction.webaction, named as the page calls them, and are
 * created by WinWebActionHelper.
 */
public abstract class BaseWebAction extends WinUnProguard {

    /** The page's activity, set by execute. */
    protected Activity mActivity;

    /** The Cordova call's callback, set by execute before cordova runs. */
    protected CordovaCallback mCordovaCallback;

    /**
     * Handles a Cordova call.
     *
     * @return true when handled
     */
    public abstract boolean cordova(JSONArray args, CordovaCallback cordovacallback) throws JSONException;

    /**
     * Handles a JS bridge call; data is the page's JSON, its arguments under "getInterfaceInfo".
     *
     * @return true when handled
     */
    public abstract boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception;

    /**
     * Runs a JS bridge call on activity. A failure is logged and gives false.
     */
    public boolean execute(Activity activity, String action, String data, CallBackFunction function) {
        mActivity = activity;
        try {
            return jsbridge(data, function);
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * Runs a Cordova call on activity. A failure is logged and gives false.
     */
    public boolean execute(Activity activity, String action, JSONArray args, CordovaCallback callback) {
        mActivity = activity;
        mCordovaCallback = callback;
        try {
            return cordova(args, callback);
        } catch (JSONException e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * Shows the page activity's progress dialog, when it has one (a ResourceDownloaderBaseActivity).
     */
    protected void showProgressDialog() {
        if (mActivity instanceof ResourceDownloaderBaseActivity) {
            ((ResourceDownloaderBaseActivity) mActivity).showProgressDialog();
        }
    }

    /**
     * Hides the dialog of showProgressDialog.
     */
    protected void hideProgressDialog() {
        if (mActivity instanceof ResourceDownloaderBaseActivity) {
            ((ResourceDownloaderBaseActivity) mActivity).hideProgressDialog();
        }
    }

    /**
     * A result for an activity this action started.
     *
     * @return true when this action handled it; this base handles none
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
