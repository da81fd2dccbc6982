/*
 * Builds the request for protocol 177, which checks whether an invitation code is usable. The code
 * and the user are both sent as JSON keys on every request. The reply is not examined here.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *@file WinProtocol177.java
 *@brief 查询邀请码是否可用请求类接口
 */
public class WinProtocol177 extends WinProtocolBase {

    private static final String CODE = "code";
    private static final String USER = "user";
    
    private String mCode;
    private String mUser;
    
    /**
     * 查询邀请码是否可用请求类构造函数
     * @param context      : context
     */
    public WinProtocol177(Context context, String code, String user) {
        super(context);
        PROTOCOL_ID = 177;
        mCode = code;
        mUser = user;
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject jsUserInfoRoot = new JSONObject();
        try {

            // Both keys are put unconditionally, but org.json removes the key when the value is
            // null. For example, code "A1" with a null user gives {"code":"A1"}.
            jsUserInfoRoot.put(CODE, mCode);
            jsUserInfoRoot.put(USER, mUser);
        } catch (Exception e) {
            // A put failure is logged, and the JSON built so far is still sent.
            WinLog.e(e);
        }
        return jsUserInfoRoot.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
    }
}
