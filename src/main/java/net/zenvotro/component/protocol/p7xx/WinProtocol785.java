/*
 * Builds the GET request body for protocol 785: a JSON object with at most one key, "userid",
 * whose value comes from the constructor.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol785 extends WinProtocolBase {

    private String userid;
    public static final String USERID = "userid";

    public WinProtocol785(Context c, String userid) {
        super(c);
        PROTOCOL_ID = 785;
        this.userid = userid;
    }

    /**
     * This constructor leaves userid null, and put drops a null value, so getRequestInfo then
     * returns "{}".
     */
    public WinProtocol785(Context c) {
        super(c);
        PROTOCOL_ID = 785;
    }

    @Override
    public void onResult(int action, Response response, String requestInfo) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject data = new JSONObject();
        try {
            // USERID is the same key callers can read from the public constant, so the request key
            // and any outside use of it stay in step.
            data.put(USERID, userid);

        } catch (Exception e) {
            WinLog.e(e);
        }
        return data.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
