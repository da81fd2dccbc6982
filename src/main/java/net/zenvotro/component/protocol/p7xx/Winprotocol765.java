/*
 * Sends a list of M765Prod records by POST under protocol 765. getRequestInfo converts the list
 * with Json.to and wraps the result as {"records": [...]}. The list is held by reference, so
 * changes made to it before getRequestInfo runs show up in the body.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import java.util.List;

import net.zenvotro.component.protocol.p7xx.model.M765Prod;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Winprotocol765  extends WinProtocolBase{

    private List<M765Prod> mReq;

    public Winprotocol765(Context c, List<M765Prod> req) {
        super(c);
        PROTOCOL_ID = 765;
        mReq = req;
    }

    @Override
    public void onResult(int action, Response response, String requestInfo) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject data = new JSONObject();
        JSONArray arr = null;
        // Conversion and put are caught separately so a conversion failure still yields a body:
        // arr stays null, put with a null value removes the key, and the result is "{}".
        try {
            arr = Json.to(mReq);
        } catch (Exception e) {
            WinLog.e(e);
        }
        try {
            data.put("records", arr);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return data.toString();
    }

    @Override
    public int getProtocalType() {
        return POST;
    }
}
