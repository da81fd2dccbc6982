/*
 * Wraps a generic operation call as protocol 481. op names the action, customerId the user and
 * param its argument. All three are sent as strings in one JSON object over GET. onResult does not
 * parse the reply, so this class holds no returned value.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 挑战活动: {"op","customerId","param"}, op 为 "getRound" 时返回 {"round"}.
 */
public class WinProtocol481 extends WinProtocolBase {

    private static final String OP = "op";
    private static final String CUSTOMER_ID = "customerId";
    private static final String PARAM = "param";

    private String mOp;
    private String mCustomerId;
    private String mParam;

    public WinProtocol481(Context context, String op, String customerId, String param) {
        super(context);
        PROTOCOL_ID = 481;
        mOp = op;
        mCustomerId = customerId;
        mParam = param;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(OP, mOp);
            json.put(CUSTOMER_ID, mCustomerId);
            // param is sent as a plain string, not as nested JSON. A null op, customerId or param
            // drops that key from the body.
            json.put(PARAM, mParam);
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
