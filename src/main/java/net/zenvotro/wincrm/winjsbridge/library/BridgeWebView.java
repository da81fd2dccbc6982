package net.zenvotro.wincrm.winjsbridge.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView whose page and app call each other's handlers by name (the WebViewJavascriptBridge shape). On each
 * page it loads it puts window.WebViewJavascriptBridge {registerHandler, callHandler, send}. Page to app: the page
 * queues a message and points a hidden frame at yy://__QUEUE_MESSAGE__/; the view fetches the queue with
 * WebViewJavascriptBridge._fetchQueue(), which hands it over as yy://return/_fetchQueue/ + the encoded JSON array.
 * App to page: WebViewJavascriptBridge._handleMessageFromNative(message JSON). A message is {handlerName, data,
 * callbackId} for a call and {responseId, responseData} for its answer. Calls made while a page loads are sent
 * once it has loaded.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = BridgeWebView.class.getSimpleName();

    private static final String QUEUE_HAS_MESSAGE = "yy://__QUEUE_MESSAGE__/";
    private static final String FETCH_QUEUE = "yy://return/_fetchQueue/";

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var queue=[],handlers={},callbacks={},uid=0,frame=document.createElement('iframe');"
            + "frame.style.display='none';document.documentElement.appendChild(frame);"
            + "function send(m,cb){if(cb){var id='cb_'+(++uid);callbacks[id]=cb;m.callbackId=id;}"
            + "queue.push(m);frame.src='" + QUEUE_HAS_MESSAGE + "';}"
            + "window.WebViewJavascriptBridge={registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},send:function(d,cb){send({data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];"
            + "frame.src='" + FETCH_QUEUE + "'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c)c(m.responseData);"
            + "return;}var h=handlers[m.handlerName];if(h)h(m.data,function(d){"
            + "if(m.callbackId)send({responseId:m.callbackId,responseData:d});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeToHandler> mHandlers = new HashMap<String, BridgeToHandler>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler mDefaultHandler;
    private BridgeHandler mHandler;
    /** Messages for the page that is loading; null once it has loaded. */
    private List<JSONObject> mStartupMessages;
    private long mUniqueId;
    private LoadStateListener mLoadStateListener;

    /** Hears that a page could not be loaded, and the touches after that. */
    public interface LoadStateListener {
        void loadStateError404();

        void onTouchEvent(MotionEvent event);
    }

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    /** Takes the calls without a handler name, and those no other handler takes. */
    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    /** Takes the named calls of handlers not registered (the screen's own, such as setTitle). */
    public void setHandller(BridgeHandler handler) {
        mHandler = handler;
    }

    /** Lets the page call handler by its name. */
    public void registerHandler(BridgeToHandler handler) {
        mHandlers.put(handler.getName(), handler);
    }

    /** Calls the page's handler name with data; its answer goes to callBack. */
    public void callHandler(String name, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject().put("handlerName", name).put("data", data);
            if (callBack != null) {
                String id;
                synchronized (mResponseCallbacks) {
                    id = "JAVA_CB_" + (++mUniqueId);
                    mResponseCallbacks.put(id, callBack);
                }
                message.put("callbackId", id);
            }
            dispatch(message);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (mStartupMessages == null) {
            mStartupMessages = new ArrayList<JSONObject>();
        }
        super.loadUrl(url);
    }

    /**
     * Loads url. type 0: a page of the offline web pack (DirConstants.DEFAULT_WEB_DIR) unless url is a full
     * address; otherwise url itself; a remote page (type 2) without a network counts as not loaded. noCache loads
     * past the cache.
     */
    public void loadUrl(int type, String url, Activity activity, boolean noCache) {
        getSettings().setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        if (type == 2 && !UtilsNetwork.isNetworkConnected(activity)) {
            loadFailed();
        } else {
            loadUrl(type == 0 && !url.contains("://") ? "file://" + DirConstants.DEFAULT_WEB_DIR + url : url);
        }
    }

    /** @return whether the page history has a page to go back to */
    public boolean handleBack() {
        return canGoBack();
    }

    public void setLoadStateListener(LoadStateListener listener) {
        mLoadStateListener = listener;
    }

    public void removeLoadStateListener() {
        mLoadStateListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLoadStateListener != null) {
            mLoadStateListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void loadFailed() {
        if (mLoadStateListener != null) {
            mLoadStateListener.loadStateError404();
        }
    }

    /** Sends message to the page on the UI thread, or keeps it until the page has loaded. */
    private void dispatch(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        } else if (mStartupMessages != null) {
            mStartupMessages.add(message);
        } else {
            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                    + JSONObject.quote(message.toString()) + ");", null);
        }
    }

    /** Takes the page's queue: answers to the app's calls, and calls, which get a function to answer them. */
    private void handleMessages(String json) throws JSONException {
        JSONArray messages = new JSONArray(json);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            String responseId = message.optString("responseId");
            if (responseId.length() > 0) {
                CallBackFunction callBack;
                synchronized (mResponseCallbacks) {
                    callBack = mResponseCallbacks.remove(responseId);
                }
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData"));
                }
                continue;
            }
            final String callbackId = message.optString("callbackId");
            CallBackFunction answer = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId.length() > 0) {
                        try {
                            dispatch(new JSONObject().put("responseId", callbackId).put("responseData", data));
                        } catch (JSONException e) {
                            WinLog.e(e);
                        }
                    }
                }
            };
            String name = message.optString("handlerName");
            String data = message.optString("data");
            BridgeToHandler handler = mHandlers.get(name);
            if (handler != null) {
                handler.handle(data, answer);
            } else if (name.length() > 0 && mHandler != null) {
                mHandler.handler(name, data, answer);
            } else if (mDefaultHandler != null) {
                mDefaultHandler.handler(name, data, answer);
            }
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(FETCH_QUEUE)) {
                try {
                    handleMessages(Uri.decode(url.substring(FETCH_QUEUE.length())));
                } catch (JSONException e) {
                    WinLog.e(e);
                }
                return true;
            }
            if (url.startsWith(QUEUE_HAS_MESSAGE)) {
                evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mStartupMessages == null) {
                mStartupMessages = new ArrayList<JSONObject>();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            evaluateJavascript(BRIDGE_JS, null);
            List<JSONObject> messages = mStartupMessages;
            mStartupMessages = null;
            if (messages != null) {
                for (JSONObject message : messages) {
                    dispatch(message);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WinLog.t(TAG, errorCode, description, failingUrl);
            loadFailed();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (request.isForMainFrame() && response.getStatusCode() == 404) {
                loadFailed();
            }
        }
    }
}
