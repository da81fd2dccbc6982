package net.zenvotro.component.libadapter.wincordova;

import org.json.JSONObject;

/**
 * Hands a web action's result back to the page's Cordova call.
 */
public interface CordovaCallback {

    void success(JSONObject message);
}
