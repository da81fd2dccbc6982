/*
 * Turns a user id into the one-key JSON body of protocol 205. onResult is empty, so the reply goes
 * unread here.
 */
package net.zenvotro.component.protocol.p2xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 问卷入口: {"userid"}, 返回 {"treeCode"}, 不为空时跳转到该问卷.
 */
public class WinProtocol205 extends WinProtocolBase {

    private static final String USERID = "userid";

    private String mUserid;

    public WinProtocol205(Context context, String userid) {
        super(context);
        PROTOCOL_ID = 205;
        mUserid = userid;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // A null user id leaves the body as "{}", since put with null removes the key.
            json.put(USERID, mUserid);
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
