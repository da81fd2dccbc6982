package net.zenvotro.wincrm.frame.common.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * What the Aiyingshi pay pages reach as window.myobj: when a payment is done the page calls
 * myobj.response(jsonStr), and onResponse gets jsonStr on the activity's UI thread.
 */
public abstract class AysJavascriptInterface {

    private Activity mActivity;

    public AysJavascriptInterface(Activity activity) {
        mActivity = activity;
    }

    /** The page's answer, on the UI thread. */
    public abstract void onResponse(String jsonStr);

    /** Called by the page, on the WebView's JavaScript thread. */
    @JavascriptInterface
    public void response(final String jsonStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResponse(jsonStr);
            }
        });
    }
}
