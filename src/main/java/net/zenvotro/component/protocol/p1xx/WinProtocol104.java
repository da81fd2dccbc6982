/*
 * Builds the protocol 104 request as a JSON object holding the password and the customer id.
 * Nothing from the response is kept here, because onResult is empty.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 会员信息及积分查询: {"pwd","customerId"}, 返回的 customer 由 WinConfig.handleUserManager 保存.
 */
public class WinProtocol104 extends WinProtocolBase {

    private static final String PWD = "pwd";
    private static final String CUSTOMER_ID = "customerId";

    private String mPwd;
    private String mCustomerId;

    public WinProtocol104(Context context, String pwd, String customerId) {
        super(context);
        // PROTOCOL_ID is assigned only after the base constructor has returned.
        PROTOCOL_ID = 104;
        mPwd = pwd;
        mCustomerId = customerId;
    }

    @Override
    public String getRequestInfo() {
        // A key whose value is null is left out, because JSONObject.put with a null value removes
        // the mapping. For example, new WinProtocol104(ctx, "p", null) gives {"pwd":"p"}.
        JSONObject json = new JSONObject();
        try {
            json.put(PWD, mPwd);
            json.put(CUSTOMER_ID, mCustomerId);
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
