/*
 * Stands in for org.apache.cordova.CordovaWebViewClient of the old Cordova (2.x) API: the WebViewClient of a
 * Cordova web view. As in Cordova 2, it tells the hosting activity (CordovaInterface.onMessage) when a page starts,
 * finishes and fails: "onPageStarted" and "onPageFinished" with the url, "onReceivedError" with
 * {errorCode, description, url}. Only the members the app's web screens call.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaWebViewClient extends WebViewClient {

    private static final String TAG = "CordovaWebViewClient";

    private final CordovaInterface mCordova;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        mCordova = cordova;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mCordova.onMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mCordova.onMessage("onPageFinished", url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            JSONObject data = new JSONObject();
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
            mCordova.onMessage("onReceivedError", data);
        } catch (JSONException e) {
            Log.e(TAG, "onReceivedError", e);
        }
    }
}
