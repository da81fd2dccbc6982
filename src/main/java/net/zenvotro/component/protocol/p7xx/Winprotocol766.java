/*
 * Builds the GET request body for protocol 766: a JSON object {"userid": ...} built from the id
 * given to the constructor. A null id gives "{}", because put drops null values.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Winprotocol766 extends WinProtocolBase {
    
    private String mUserId;
    
    public Winprotocol766(Context c, String userid) {
        super(c);
        PROTOCOL_ID = 766;
        mUserId = userid;
    }

    @Override
    public void onResult(int action, Response response, String requestInfo) {
        
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", mUserId);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
