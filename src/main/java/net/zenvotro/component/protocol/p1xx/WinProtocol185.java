/*
 * Builds the protocol 185 request with customerId as its only parameter, and logs the error
 * message of each reply. The id can come from the constructor or stay null with the one-argument
 * form. A null id yields a request of "{}".
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol185 extends WinProtocolBase {

    private String mCustomerId;
    
    public static final String CUSTOMERID = "customerId";
    
    public WinProtocol185(Context context, String customerId) {
        super(context);
        PROTOCOL_ID = 185;
        mCustomerId = customerId;
    }
    
    public WinProtocol185(Context context) {
        super(context);
        PROTOCOL_ID = 185;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // Put unconditionally. A null id therefore adds no key, because org.json removes null
            // mappings.
            jsRoot.put(CUSTOMERID, mCustomerId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        // No reply content is stored. The only effect is a log entry describing mError.
        WinLog.t(WinProtocol185.class.getSimpleName(), ErrorInfoConstants.getErrMsg(response.mError));
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }

}
