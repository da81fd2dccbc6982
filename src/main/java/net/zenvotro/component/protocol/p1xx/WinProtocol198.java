/*
 * Sends a code and a customer id as the protocol 198 body. onResult stores nothing, so the type
 * flag in the reply has to be read by the caller.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 促销码校验: {"code","customerId"}, 返回 {"type"}: "1" 表示可领取(再发 197), 其它表示券已发放.
 */
public class WinProtocol198 extends WinProtocolBase {

    private static final String CODE = "code";
    private static final String CUSTOMER_ID = "customerId";

    private String mCode;
    private String mCustomerId;

    public WinProtocol198(Context context, String code, String customerId) {
        super(context);
        PROTOCOL_ID = 198;
        mCode = code;
        mCustomerId = customerId;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // A null code or customer id removes that key, so {"code":"x"} is sent when only the
            // code is given.
            json.put(CODE, mCode);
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
