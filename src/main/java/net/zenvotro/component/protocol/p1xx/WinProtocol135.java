/*
 * Serializes a baid and a user name into the JSON request body for protocol 135, reported with the
 * base class's GET type; onResult is empty.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 获取用户资源
 */
public class WinProtocol135 extends WinProtocolBase {
    public static final String BAID = "baid";
    public static final String USERNAME = "username";

    private String mBaid;
    private String mUserName;

    /**
     * The order is baid, then userName; both are stored without checks.
     */
    public WinProtocol135(Context ctx, String baid, String userName) {
        super(ctx);
        PROTOCOL_ID = 135;
        mBaid = baid;
        mUserName = userName;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // Writes baid before username; a null value drops its key, and an exception is logged
            // before the object is returned.
            json.put(BAID, mBaid);
            json.put(USERNAME, mUserName);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int op, Response response, String extend) {
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
