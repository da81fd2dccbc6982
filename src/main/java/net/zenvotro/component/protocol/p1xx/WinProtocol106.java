/*
 * Wraps the customer id, the area number and the product list for protocol 106 into a flat JSON
 * body. The product list travels as one string value, not as a nested array, and the reply is left
 * to the caller.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 商城结算清单: {"custId","areaSysNo","prodList"}, 返回内容由调用方解析(M106Respone).
 */
public class WinProtocol106 extends WinProtocolBase {

    private static final String CUST_ID = "custId";
    private static final String AREA_SYS_NO = "areaSysNo";
    private static final String PROD_LIST = "prodList";

    private String mCustId;
    private String mAreaSysNo;
    /**
     * Stored and put as a String, so a JSON list passed in arrives as a quoted, escaped string
     * inside the body.
     */
    private String mProdList;

    public WinProtocol106(Context context, String custId, String areaSysNo, String prodList) {
        super(context);
        PROTOCOL_ID = 106;
        mCustId = custId;
        mAreaSysNo = areaSysNo;
        mProdList = prodList;
    }

    @Override
    public String getRequestInfo() {
        // A null argument removes its key, so custId "c" with the other two values null gives
        // {"custId":"c"}.
        JSONObject json = new JSONObject();
        try {
            json.put(CUST_ID, mCustId);
            json.put(AREA_SYS_NO, mAreaSysNo);
            json.put(PROD_LIST, mProdList);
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
