/*
 * Builds the protocol 126 request holding one customerId entry, reported with the base class's GET
 * type. The customer id comes from the two-argument constructor or from the setter, and it is read
 * only when getRequestInfo runs. On a result, onResult only logs the message that
 * ErrorInfoConstants maps from the response error code.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol126 extends WinProtocolBase {

    public static final String CUSTOMERID = "customerId";
    private String mCustomerId;

    /**
     * Leaves mCustomerId null; setmCustomerId must be called before getRequestInfo, otherwise the
     * body is {}.
     */
    public WinProtocol126(Context ctx) {
        super(ctx);
        PROTOCOL_ID = 126;
    }

    public WinProtocol126(Context ctx, String customerId) {
        super(ctx);
        PROTOCOL_ID = 126;
        mCustomerId = customerId;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();

        try {
            json.put(CUSTOMERID, mCustomerId);
        } catch (Exception ex) {
            WinLog.e(ex);
        }

        return json.toString();
    }

    @Override
    public void onResult(int op, Response response, String extend) {
        // Uses the class's simple name as the log tag; response must not be null, because mError
        // is read directly.
        WinLog.t(WinProtocol126.class.getSimpleName(), ErrorInfoConstants.getErrMsg(response.mError));
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    public String getmCustomerId() {
        return mCustomerId;
    }

    /**
     * Changing the id after getRequestInfo has already built its text has no effect on that text.
     */
    public void setmCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

}
