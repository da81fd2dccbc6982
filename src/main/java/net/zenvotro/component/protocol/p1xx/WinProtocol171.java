/*
 * Sends the given user id under the key customerid as the protocol 171 JSON body.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 员工信息获取请求
 */
public class WinProtocol171 extends WinProtocolBase {
    
    private String mUserId;
    
    /**
     * The userid parameter is stored in mUserId and sent as customerid, not userid.
     */
    public WinProtocol171(Context context, String userid) {
        super(context);
        this.mUserId = userid;
        PROTOCOL_ID = 171;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("customerid", mUserId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }
    
    @Override
    public void onResult(int id, Response response, String result) {
        
    }
    
    @Override
    public int getProtocalType() {
        // Returns POST, where the other protocol classes here return GET.
        return POST;
    }
}
