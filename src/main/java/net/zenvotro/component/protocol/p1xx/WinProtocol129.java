/*
 * Requests the app key and app secret under protocol 129 and stores them from the reply, reported
 * with the base class's GET type. getRequestInfo sends only a timestamp, and onResult fills
 * mappkey and mappsecret when the reply succeeds. The getters return null until such a reply has
 * been handled.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @category 协议ID-129 获取现有的AppKey和AppSecret
 *
 */
public class WinProtocol129 extends WinProtocolBase{

    private String mappkey;

    private String mappsecret;

    public static final String APPKEY = "appkey";

    public static final String APPSECRET = "appsecret";

    public static final String TIME = "time";

    public WinProtocol129(Context ctx) {

        super(ctx);
        PROTOCOL_ID = 129;
    }


    public String getRequestInfo() {

        JSONObject json = new JSONObject();
        try {
            // The time is the epoch milliseconds at the moment the body is built, as a string, so
            // each call gives a new value.
            json.put(TIME, String.valueOf(System.currentTimeMillis()));
        } catch (Exception ex) {
            WinLog.e(ex);
        }
        return json.toString();
    }

    @Override
    public void onResult(int op, Response response, String extend) {
        // Only an error code of 0 is parsed; any other code leaves the stored key and secret
        // unchanged.
        if (response.mError == 0) {
            try {
                // Expects mContent to be a JSON object; if parsing fails, the JSONException is
                // logged and the earlier values are kept.
                JSONObject rsp = new JSONObject(response.mContent);
                // Each field is checked on its own, so a reply with only appkey updates the key
                // and leaves the secret as it was.
                if (rsp.has(APPKEY)) {
                    mappkey = rsp.getString(APPKEY);
                }
                if (rsp.has(APPSECRET)) {
                    mappsecret = rsp.getString(APPSECRET);
                }
            } catch(JSONException ex) {
                WinLog.e(ex);
            }
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    public String getMappkey() {
        return mappkey;
    }

    /**
     * The setters overwrite whatever a later onResult would otherwise set, and the reverse is also
     * true, so the last writer wins.
     */
    public void setMappkey(String mappkey) {
        this.mappkey = mappkey;
    }

    public String getMappsecret() {
        return mappsecret;
    }

    public void setMappsecret(String mappsecret) {
        this.mappsecret = mappsecret;
    }
}
