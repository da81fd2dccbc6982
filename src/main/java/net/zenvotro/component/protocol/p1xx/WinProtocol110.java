/*
 * Turns one mobile number into the one-key JSON body of protocol 110. No response state is kept.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 下发手机验证码: {"mobile"}.
 */
public class WinProtocol110 extends WinProtocolBase {

    private static final String MOBILE = "mobile";

    private String mMobile;

    public WinProtocol110(Context context, String mobile) {
        super(context);
        PROTOCOL_ID = 110;
        mMobile = mobile;
    }

    @Override
    public String getRequestInfo() {
        // A null mobile yields "{}", because JSONObject.put with null removes the key rather than
        // storing it.
        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mMobile);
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
