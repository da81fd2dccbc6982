/*
 * Builds the protocol 173 body from a mobile number and the old and new passwords, and keeps
 * nothing from the reply. It is built without a Context, through the base class's no-argument
 * constructor.
 */
package net.zenvotro.component.protocol.p1xx;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 修改密码(企业账号): {"mobile","oldPwd","newPwd"}.
 */
public class WinProtocol173 extends WinProtocolBase {

    private static final String MOBILE = "mobile";
    private static final String OLD_PWD = "oldPwd";
    private static final String NEW_PWD = "newPwd";

    private String mMobile;
    private String mOldPwd;
    private String mNewPwd;

    public WinProtocol173(String mobile, String oldPwd, String newPwd) {
        // No Context reaches the base class here, unlike the protocols that take one.
        super();
        PROTOCOL_ID = 173;
        mMobile = mobile;
        mOldPwd = oldPwd;
        mNewPwd = newPwd;
    }

    @Override
    public String getRequestInfo() {
        // Each null argument drops its key; for example, a null oldPwd gives a body with only
        // mobile and newPwd.
        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mMobile);
            json.put(OLD_PWD, mOldPwd);
            json.put(NEW_PWD, mNewPwd);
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
