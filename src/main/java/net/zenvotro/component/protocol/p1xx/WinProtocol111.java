/*
 * Builds the protocol 111 body from a customer id and a query type, both sent as strings. The
 * reply is not read here.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 商城收货地址列表: {"custId","qryType"}, 返回内容由调用方解析.
 */
public class WinProtocol111 extends WinProtocolBase {

    private static final String CUST_ID = "custId";
    private static final String QRY_TYPE = "qryType";

    private String mCustId;
    private String mQryType;

    public WinProtocol111(Context context, String custId, String qryType) {
        super(context);
        PROTOCOL_ID = 111;
        mCustId = custId;
        mQryType = qryType;
    }

    @Override
    public String getRequestInfo() {
        // Either value may be null, and then its key is absent: custId "c" with qryType null gives
        // {"custId":"c"}.
        JSONObject json = new JSONObject();
        try {
            json.put(CUST_ID, mCustId);
            json.put(QRY_TYPE, mQryType);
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
