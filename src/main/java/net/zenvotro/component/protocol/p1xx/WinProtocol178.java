/*
 * Builds the request for protocol 178, which checks whether a uid already exists. The uid is sent
 * as the single uid key. The reply is not read here.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *@file WinProtocol178.java
 *@brief 检查是否已存在 uid 请求类接口
 */
public class WinProtocol178 extends WinProtocolBase {

    private static final String UID = "uid";
    
    private String mUid;

    /**
     * 检查是否已存在 uid 请求类构造函数
     * @param context      : context
     */
    public WinProtocol178(Context context, String uid) {
        super(context);
        PROTOCOL_ID = 178;
        mUid = uid;
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject jsUserInfoRoot = new JSONObject();
        try {
            // A null uid adds no key, because org.json removes null mappings, so the request
            // becomes "{}".
            jsUserInfoRoot.put(UID, mUid);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsUserInfoRoot.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }
}
