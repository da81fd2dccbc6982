/*
 * Holds the four login inputs given at construction and turns them into the protocol 105 JSON body
 * each time getRequestInfo is called. The reply is not read here, as onResult ignores it.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 手机验证码登录: {"mobile","smsCode","lastModified","directType"}.
 */
public class WinProtocol105 extends WinProtocolBase {

    private static final String MOBILE = "mobile";
    private static final String SMS_CODE = "smsCode";
    private static final String LAST_MODIFIED = "lastModified";
    private static final String DIRECT_TYPE = "directType";

    private String mMobile;
    private String mSmsCode;
    /**
     * These two fields are primitives, so lastModified and directType are always in the body, and
     * 0 is sent as 0 rather than dropped.
     */
    private long mLastModified;
    private int mDirectType;

    public WinProtocol105(Context context, String mobile, String smsCode, long lastModified, int directType) {
        super(context);
        PROTOCOL_ID = 105;
        mMobile = mobile;
        mSmsCode = smsCode;
        mLastModified = lastModified;
        mDirectType = directType;
    }

    @Override
    public String getRequestInfo() {
        // A String field set to null is left out, as JSONObject.put with null removes the key. A
        // null smsCode gives a body with only mobile, lastModified and directType.
        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mMobile);
            json.put(SMS_CODE, mSmsCode);
            json.put(LAST_MODIFIED, mLastModified);
            json.put(DIRECT_TYPE, mDirectType);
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
        // GET is a constant inherited from the base class.
        return GET;
    }
}
