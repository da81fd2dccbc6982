package net.zenvotro.wincrm.wincordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.libadapter.winwebaction.WinWebActionHelper;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Cordova web view of the web screens: a progress bar over the page, an error page, and the page's calls
 * to the web actions. A page calls an action as a Cordova page does, cordova.exec(success, fail, service,
 * action, args); its cordova object hands the call to _cordovaNative.exec(service, action, callbackId,
 * argsJson) (the service is not used: every call goes to the web action named action, through
 * WinWebActionHelper). The result comes back as cordova.callbackFromNative(callbackId, true, 1, [result], false);
 * an action that does not exist or fails as cordova.callbackFromNative(callbackId, false, 7, [action], false).
 */
public class WinWebView extends CordovaWebView {

    private static final String TAG = WinWebView.class.getSimpleName();

    private static final String JS_NATIVE = "_cordovaNative";

    /** Kinds of page for loadUrl and loadErrorUrl: the offline web pack, a remote page (1 is a local file). */
    private static final int TYPE_PACK = 0;
    private static final int TYPE_REMOTE = 2;

    /** Shows how far the page has loaded; hidden once it has. */
    public ProgressBar mProgressBar;

    private LoadStateListener mLoadStateListener;
    private IScrollInterface mScrollInterface;
    private CordovaInterface mCordova;
    private String mLocalUrl = "";

    /** Hears that a page could not be loaded, and the touches after that (a tap reloads). */
    public interface LoadStateListener {
        void loadStateError404();

        void onTouchEvent(MotionEvent event);
    }

    public interface IScrollInterface {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public WinWebView(Context context) {
        super(context);
        init(context);
    }

    public WinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }
        });
    }

    /**
     * Lets the pages call the web actions, which run on cordova's activity, and reports scrolling to scroll.
     */
    public void initWinWebView(CordovaInterface cordova, IScrollInterface scroll) {
        mCordova = cordova;
        mScrollInterface = scroll;
        addJavascriptInterface(new CordovaNative(), JS_NATIVE);
    }

    public void setLoadStateListener(LoadStateListener listener) {
        mLoadStateListener = listener;
    }

    public void removeLoadStateListener() {
        mLoadStateListener = null;
    }

    /**
     * The folder, within the offline web pack, that the pack's pages (loadUrl type 0) are named from; "" is the
     * pack itself.
     */
    public void setmLocalUrl(String localUrl) {
        mLocalUrl = localUrl;
    }

    /**
     * Loads url. type 0: a page of the offline web pack (DirConstants.DEFAULT_WEB_DIR, see setmLocalUrl), unless
     * url is a full address or path; 1: a local file address; 2: a remote page, which without a network shows
     * the error page. noCache loads past the cache.
     */
    public void loadUrl(int type, String url, Activity activity, boolean noCache) {
        mProgressBar.setProgress(0);
        getSettings().setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        if (type == TYPE_REMOTE && !UtilsNetwork.isNetworkConnected(activity)) {
            loadErrorUrl(type);
        } else if (type == TYPE_PACK && !url.contains("://")) {
            loadUrl("file://" + (url.startsWith("/") ? url : DirConstants.DEFAULT_WEB_DIR + mLocalUrl + url));
        } else {
            loadUrl(url);
        }
    }

    /**
     * Shows that a page of type (as in loadUrl) could not be loaded and tells the LoadStateListener, whose
     * screen reloads on a tap.
     */
    public void loadErrorUrl(int type) {
        String msg = getContext().getString(type == TYPE_REMOTE ? R.string.web_load_failed : R.string.web_no_page);
        loadDataWithBaseURL(null, "<html><body style=\"text-align:center;padding-top:40%;color:#666\">"
                + TextUtils.htmlEncode(msg) + "</body></html>", "text/html", "UTF-8", null);
        if (mLoadStateListener != null) {
            mLoadStateListener.loadStateError404();
        }
    }

    /**
     * Goes back in the page history when there is one.
     *
     * @return true when it went back
     */
    public boolean handleBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Stops the page and frees the view; it is not used afterwards. */
    public void handleDestroy() {
        stopLoading();
        removeJavascriptInterface(JS_NATIVE);
        mLoadStateListener = null;
        mScrollInterface = null;
        mCordova = null;
        destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLoadStateListener != null) {
            mLoadStateListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollInterface != null) {
            mScrollInterface.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /** Runs the action on the UI thread; its activity results go to it through the activity. */
    private void runAction(final String action, final String callbackId, String argsJson) {
        if (mCordova == null) {
            return;
        }
        Activity activity = mCordova.getActivity();
        final BaseWebAction webAction = WinWebActionHelper.newInstanceWebAction(activity, action);
        boolean done = false;
        if (webAction != null) {
            mCordova.setActivityResultCallback(new CordovaPlugin() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                    webAction.onActivityResult(requestCode, resultCode, intent);
                }
            });
            try {
                done = webAction.execute(activity, action, new JSONArray(argsJson), new CordovaCallback() {
                    @Override
                    public void success(JSONObject message) {
                        callback(callbackId, true, 1, message.toString());
                    }
                });
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        if (!done) {
            callback(callbackId, false, 7, JSONObject.quote(action));
        }
    }

    /** Hands a result to the page's callback, on the UI thread. */
    private void callback(String callbackId, boolean success, int status, String arg) {
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status + ",[" + arg + "],false);";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    /** What the page reaches as _cordovaNative; called on the WebView's JavaScript thread. */
    public class CordovaNative {

        @JavascriptInterface
        public void exec(String service, final String action, final String callbackId, final String argsJson) {
            WinLog.t(TAG, service, action, callbackId);
            post(new Runnable() {
                @Override
                public void run() {
                    runAction(action, callbackId, argsJson);
                }
            });
        }
    }
}
