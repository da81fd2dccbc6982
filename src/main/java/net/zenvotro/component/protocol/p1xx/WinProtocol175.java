/*
 * Requests user information by customer id under protocol 175 and keeps the reply text for later
 * reading. getRequestInfo sends the id as the single customid key. onResult stores
 * response.mContent only when the protocol number matches and mError is 0. getUserInfo is
 * therefore meaningful only after such a reply has arrived.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *@file WinProtocol175.java
 *@brief 获取通讯录内知E平台用户的E平台用户信息请求类接口
 */
public class WinProtocol175 extends WinProtocolBase {

    private static final String CUSTOMID = "customid";
    
    /**
     * Stays null until a successful reply arrives. A later failed reply leaves any earlier value
     * in place.
     */
    private String result;
    private String mCustomId;
    
    /**
     * 通讯录内知E平台用户的E平台用户信息请求类构造函数
     * @param context      : context
     */
    public WinProtocol175(Context context, String customid) {
        super(context);
        PROTOCOL_ID = 175;
        mCustomId = customid;
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject jsRootToRet = new JSONObject();

        try {
            // org.json drops the key when the value is null, so a null customid produces "{}".
            jsRootToRet.put(CUSTOMID, mCustomId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRootToRet.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        // Both checks must pass, so replies for other protocol numbers and error replies are
        // ignored.
        if (protocalNo == PROTOCOL_ID && response.mError == 0) {
            result = response.mContent;
        }
    }

    public String getUserInfo() {
        return result;
    }
}
