/*
 * Sends a user id, the old and new mobile numbers and an SMS code as the protocol 341 body. All
 * four are fixed at construction, and nothing is read back from the reply.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 修改手机号: {"userid","oldMobile","newMobile","smsCode"}.
 */
public class WinProtocol341 extends WinProtocolBase {

    private static final String USERID = "userid";
    private static final String OLD_MOBILE = "oldMobile";
    private static final String NEW_MOBILE = "newMobile";
    private static final String SMS_CODE = "smsCode";

    private String mUserid;
    private String mOldMobile;
    private String mNewMobile;
    private String mSmsCode;

    public WinProtocol341(Context context, String userid, String oldMobile, String newMobile, String smsCode) {
        super(context);
        PROTOCOL_ID = 341;
        mUserid = userid;
        mOldMobile = oldMobile;
        mNewMobile = newMobile;
        mSmsCode = smsCode;
    }

    @Override
    public String getRequestInfo() {
        // The keys are written in a fixed order, but any null argument removes its key. A missing
        // smsCode, for example, gives a body with only the other three values.
        JSONObject json = new JSONObject();
        try {
            json.put(USERID, mUserid);
            json.put(OLD_MOBILE, mOldMobile);
            json.put(NEW_MOBILE, mNewMobile);
            json.put(SMS_CODE, mSmsCode);
        } catch (Exception e) {
            // Logs and falls through; the body built so far is returned.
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
