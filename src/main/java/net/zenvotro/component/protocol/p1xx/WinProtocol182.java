/*
 * Protocol 182 request carrying one customerId key, with a reply handler that only logs the error
 * message. The id is supplied at construction or later through setmCustomerId, and it is read when
 * getRequestInfo builds the JSON.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol182 extends WinProtocolBase {

    private String mCustomerId;
    
    public static final String CUSTOMERID = "customerId";
    
    public WinProtocol182(Context context, String customerId) {
        super(context);
        PROTOCOL_ID = 182;
        mCustomerId = customerId;
    }
    
    /**
     * This constructor leaves the id null. A request built before setmCustomerId is called
     * therefore omits customerId and reads "{}".
     */
    public WinProtocol182(Context context) {
        super(context);
        PROTOCOL_ID = 182;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // Written unconditionally. org.json removes the mapping instead of storing a null.
            jsRoot.put(CUSTOMERID, mCustomerId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        // Runs for every reply, whatever mError holds, and only records ErrorInfoConstants' text
        // for that code.
        WinLog.t(WinProtocol182.class.getSimpleName(), ErrorInfoConstants.getErrMsg(response.mError));
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }

    public String getmCustomerId() {
        return mCustomerId;
    }

    public void setmCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }
}
