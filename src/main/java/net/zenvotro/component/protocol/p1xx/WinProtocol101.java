/*
 * Builds the request body for account login: the constructor stores password, user and login type,
 * and getRequestInfo writes them into a new JSON object each time it is called. onResult is empty
 * here, and the request goes out as GET.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 账号登录(企业账号/匿名/设备号): {"user","pwd","logintype"}.
 * 返回的 token 等账户数据和 customer 由 WinConfig.handleUserManager 保存.
 */
public class WinProtocol101 extends WinProtocolBase {

    private static final String PWD = "pwd";
    private static final String USER = "user";
    private static final String LOGIN_TYPE = "logintype";

    private String mPwd;
    private String mUser;
    private int mLoginType;

    public WinProtocol101(Context context, String pwd, String user, int loginType) {
        super(context);
        // PROTOCOL_ID is a base-class field and is assigned after super(context), because the base
        // constructor has to run first.
        PROTOCOL_ID = 101;
        mPwd = pwd;
        mUser = user;
        mLoginType = loginType;
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPwd;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(PWD, mPwd);
            json.put(USER, mUser);
            // logintype goes out as a JSON number, while pwd and user go out as strings.
            // JSONObject.put with a null value removes the key, so a null user or password is left
            // out of the body.
            json.put(LOGIN_TYPE, mLoginType);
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
