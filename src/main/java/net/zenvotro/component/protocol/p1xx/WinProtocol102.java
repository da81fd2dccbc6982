/*
 * Builds the request body for phone-and-password login: the constructor stores both values, and
 * getRequestInfo puts them into a new JSON object on each call. The request is sent as GET, and
 * onResult is empty.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 手机号与密码登录: {"user","pwd"}, 密码由调用方先做摘要.
 * 返回的 token 等账户数据和 customer 由 WinConfig.handleUserManager 保存.
 */
public class WinProtocol102 extends WinProtocolBase {

    private static final String PWD = "pwd";
    private static final String USER = "user";

    private String mPwd;
    private String mUser;

    public WinProtocol102(Context context, String pwd, String user) {
        super(context);
        PROTOCOL_ID = 102;
        mPwd = pwd;
        mUser = user;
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
            // JSONObject.put with a null value drops the key, so a null password or user is left
            // out of the body instead of being sent as null.
            json.put(USER, mUser);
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
