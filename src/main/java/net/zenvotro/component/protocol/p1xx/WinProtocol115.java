/*
 * Builds the JSON request body for protocol 115 from a mobile number, an SMS code and a new
 * password, and reports the base class's GET type; onResult ignores the response.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol115 extends WinProtocolBase{
    private String mMobile;
    private String mSmsCode;
    private String mNewPwd;

    public static final String MOBILE = "mobile";
    public static final String SMSCODE = "smsCode";
    public static final String NEW_PWD = "newPwd";

    /**
     * PROTOCOL_ID is assigned after super(ctx) so this request carries 115; the three arguments
     * are stored as given, with no null or format checks.
     */
    public WinProtocol115(Context ctx, String mobile, String smsCode, String newPwd) {
        super(ctx);
        PROTOCOL_ID = 115;
        mMobile = mobile;
        mSmsCode = smsCode;
        mNewPwd = newPwd;
    }

    /**
     * Writes mobile, smsCode and newPwd; a null field leaves its key out, because org.json's put
     * drops the mapping for a null value. An exception is only logged, and whatever was already
     * put is still serialized.
     */
    public String getRequestInfo() {

        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mMobile);
            json.put(SMSCODE, mSmsCode);
            json.put(NEW_PWD, mNewPwd);
        } catch (Exception ex) {
            WinLog.e(ex);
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
