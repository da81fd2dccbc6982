/*
 * Collects four strings at construction and writes them as one flat JSON object each time
 * getRequestInfo is called. Nothing from the reply is stored.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 领取促销优惠券: {"treeCode","baid","customerId","name"}.
 */
public class WinProtocol197 extends WinProtocolBase {

    private static final String TREE_CODE = "treeCode";
    private static final String BAID = "baid";
    private static final String CUSTOMER_ID = "customerId";
    private static final String NAME = "name";

    private String mTreeCode;
    private String mBaid;
    private String mCustomerId;
    private String mName;

    public WinProtocol197(Context context, String treeCode, String baid, String customerId, String name) {
        super(context);
        PROTOCOL_ID = 197;
        mTreeCode = treeCode;
        mBaid = baid;
        mCustomerId = customerId;
        mName = name;
    }

    @Override
    public String getRequestInfo() {
        // The order of these puts does not change the meaning of the result, since JSON object
        // keys are unordered. A null value is omitted, because put with null removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put(TREE_CODE, mTreeCode);
            json.put(BAID, mBaid);
            json.put(CUSTOMER_ID, mCustomerId);
            json.put(NAME, mName);
        } catch (Exception e) {
            // Only logs; the body built before the exception is still returned.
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
