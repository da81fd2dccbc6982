/*
 * Carries the customer id, the old and new passwords and the role code for protocol 107, and
 * serializes them as JSON. getHashedNewPassword hands back the same new-password value that goes
 * into the body.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 修改密码: {"customerId","oldPwd","newPwd","roleCode"}, 新旧密码由调用方先做摘要.
 */
public class WinProtocol107 extends WinProtocolBase {

    private static final String CUSTOMER_ID = "customerId";
    private static final String OLD_PWD = "oldPwd";
    private static final String NEW_PWD = "newPwd";
    private static final String ROLE_CODE = "roleCode";

    private String mCustomerId;
    private String mOldPwd;
    private String mNewPwd;
    private String mRoleCode;

    public WinProtocol107(Context context, String customerId, String oldPwd, String newPwd, String roleCode) {
        super(context);
        PROTOCOL_ID = 107;
        mCustomerId = customerId;
        mOldPwd = oldPwd;
        mNewPwd = newPwd;
        mRoleCode = roleCode;
    }

    /**
     * Returns the newPwd argument exactly as it was passed; this class computes no digest.
     */
    public String getHashedNewPassword() {
        return mNewPwd;
    }

    @Override
    public String getRequestInfo() {
        // A null argument drops its key from the body, since JSONObject.put with null removes the
        // mapping. For example, a null roleCode gives a body with only customerId, oldPwd and
        // newPwd.
        JSONObject json = new JSONObject();
        try {
            json.put(CUSTOMER_ID, mCustomerId);
            json.put(OLD_PWD, mOldPwd);
            json.put(NEW_PWD, mNewPwd);
            json.put(ROLE_CODE, mRoleCode);
        } catch (Exception e) {
            // Only logs; the object built up to the failing put is still serialized and returned.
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
