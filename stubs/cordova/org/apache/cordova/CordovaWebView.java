/*
 * Stands in for org.apache.cordova.CordovaWebView of the old Cordova (2.x) API, where it is a WebView (in Cordova
 * 10 it is an interface). Sets the page up as Cordova 2 did: JavaScript and DOM storage on; file access on, so
 * the pages of the offline web pack (file://) load.
 */
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

    public CordovaWebView(Context context) {
        super(context);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
