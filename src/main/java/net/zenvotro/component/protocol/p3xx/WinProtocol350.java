/*
 * Turns a dictionary id into the one-key JSON body of protocol 350. The item list in the reply is
 * not read here.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 身份字典: {"dictid"}, 返回 {"items":[M350Response]}.
 */
public class WinProtocol350 extends WinProtocolBase {

    private static final String DICTID = "dictid";

    private String mDictid;

    public WinProtocol350(Context context, String dictid) {
        super(context);
        PROTOCOL_ID = 350;
        mDictid = dictid;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // A null id sends "{}", since put with null removes the key.
            json.put(DICTID, mDictid);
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
