/*
 * Sends protocol 108 with a single key, onType, read from the M108Request given at construction.
 * No other value of the request goes into the body.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.component.protocol.datamodle.M108Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 发票操作: {"onType"}(MallConstants.BILL_OPTYPE_*), 返回 {"invoiceInfos"}, 由调用方读取.
 */
public class WinProtocol108 extends WinProtocolBase {

    private static final String ON_TYPE = "onType";

    private M108Request mRequest;

    public WinProtocol108(Context context, M108Request request) {
        super(context);
        PROTOCOL_ID = 108;
        mRequest = request;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // With a null request this line throws NullPointerException, which the catch logs, and
            // the method then returns "{}".
            json.put(ON_TYPE, mRequest.getOnType());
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
