/*
 * Both constructors end in the four-argument one. getRequestInfo then adds messageLevel only when
 * it is positive, and userId only when it is non-null.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 下发手机验证码: {"mobile","messageLevel","userId"}; messageLevel 1 为注册, 2 为找回密码,
 * 只给手机号时不发送 messageLevel 和 userId.
 */
public class WinProtocol113 extends WinProtocolBase {

    private static final String MOBILE = "mobile";
    private static final String MESSAGE_LEVEL = "messageLevel";
    private static final String USER_ID = "userId";

    private String mMobile;
    private int mMessageLevel;
    private String mUserId;

    public WinProtocol113(Context context, String mobile) {
        // Level 0 fails the positive check in getRequestInfo and put drops a null userId, so
        // together they give a body holding only mobile.
        this(context, mobile, 0, null);
    }

    public WinProtocol113(Context context, String mobile, int messageLevel, String userId) {
        super(context);
        PROTOCOL_ID = 113;
        mMobile = mobile;
        mMessageLevel = messageLevel;
        mUserId = userId;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mMobile);
            // Any level of 0 or below is left out of the body, not just 0.
            if (mMessageLevel > 0) {
                json.put(MESSAGE_LEVEL, mMessageLevel);
            }
            // This put is unconditional, but JSONObject.put with a null value removes the key, so
            // a null userId is never sent. For example, (ctx, "m", 2, "u") gives
            // {"mobile":"m","messageLevel":2,"userId":"u"}.
            json.put(USER_ID, mUserId);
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
