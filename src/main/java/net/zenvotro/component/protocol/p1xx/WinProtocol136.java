/*
 * Builds the protocol 136 request carrying a single customer id, reported with the base class's
 * GET type; the response is not read.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol136 extends WinProtocolBase {
    /**
     * The key is snake-case customer_id, not customerId; the server-side spelling must match
     * exactly.
     */
    public static final String CUSTOMER_ID = "customer_id";
    private String mCustomerId;

    /**
     * mCustomerId stays null, and there is no setter, so a request built from this constructor
     * serializes as {}.
     */
    public WinProtocol136(Context context) {
        super(context);
        PROTOCOL_ID = 136;
    }

    public WinProtocol136(Context context, String customerId) {
        super(context);
        PROTOCOL_ID = 136;
        mCustomerId = customerId;
    }

    @Override
    public void onResult(int op, Response response, String extend) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // A null id leaves the key out, and an exception is only logged before serializing.
            json.put(CUSTOMER_ID, mCustomerId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
