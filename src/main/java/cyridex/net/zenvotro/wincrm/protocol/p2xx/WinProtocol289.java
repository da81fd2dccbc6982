/*
 * Builds the protocol-289 request. It stores the customer id given at construction, returns it as
 * the only field of a JSON request string and declares a GET request; the reply callback ignores
 * its arguments.
 */
package cyridex.net.zenvotro.wincrm.protocol.p2xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol289 extends WinProtocolBase {

    private String mCustomerId;
    public WinProtocol289(Context context, String customerId) {
        super(context);

        this.PROTOCOL_ID = 289;
        mCustomerId=customerId;
    }

    @Override
    public void onResult(int errCode, Response response, String value) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject object = new JSONObject();
        try {
            // With a null customer id, JSONObject.put removes the key, so the body becomes an
            // empty object.
            object.put("customerId",mCustomerId);

        } catch (JSONException e) {
            WinLog.e(e);
        }
        return object.toString();
    }

    @Override
    public int getProtocalType() {
        return WinProtocolBase.GET;
    }
}
