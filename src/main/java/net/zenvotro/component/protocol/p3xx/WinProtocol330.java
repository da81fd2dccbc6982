/*
 * Builds the protocol 330 body from a user id and a position given as longitude and latitude
 * strings. The reply is not kept here.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 启动页广告: {"userid","longitude","latitude"}, 返回 {"advert":[M330Advert]}.
 */
public class WinProtocol330 extends WinProtocolBase {

    private static final String USERID = "userid";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";

    private String mUserid;
    private String mLongitude;
    /**
     * The coordinates are held and sent as strings, so they reach the body exactly as the caller
     * formatted them.
     */
    private String mLatitude;

    public WinProtocol330(Context context, String userid, String longitude, String latitude) {
        super(context);
        PROTOCOL_ID = 330;
        mUserid = userid;
        mLongitude = longitude;
        mLatitude = latitude;
    }

    @Override
    public String getRequestInfo() {
        // A null value drops its key; user "u" with no position gives {"userid":"u"}.
        JSONObject json = new JSONObject();
        try {
            json.put(USERID, mUserid);
            json.put(LONGITUDE, mLongitude);
            json.put(LATITUDE, mLatitude);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
