/*
 * Logs in with fixed anonymous credentials by sending protocol 101 through WinProtocolBase.
 * anonymousLogin calls sendRequest, the request body comes from getRequestInfo, and the reply
 * arrives in onResult. On error code 0 the reply content is parsed into a LoginModel, and its
 * token and timeout are saved through AccountHelper together with the navi sync period. Any other
 * code leaves the stored account untouched.
 */
package net.zenvotro.winbase.anonymous;

import android.content.Context;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.LoginModel;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匿名登录: 以匿名账户发送登录协议 101(登录方式 1), 成功后保存匿名账户及其 token.
 * 真实账户登录时 AccountHelper 会删除匿名账户.
 */
public class Anonymous extends WinProtocolBase {

    private static final String USER = "anonymous";
    private static final String PWD = "anonymous_123";
    private static final int LOGIN_TYPE_ANONYMOUS = 1;

    /**
     * @param callback 结果回调, 可为 null
     */
    public Anonymous(Context context, onResultCallback callback) {
        super(context);
        PROTOCOL_ID = 101;
        setCallback(callback);
    }

    public void anonymousLogin() {
        sendRequest(false);
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user", USER);
            obj.put("pwd", PWD);
            obj.put("logintype", LOGIN_TYPE_ANONYMOUS);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return obj.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        if (response.mError != 0) {
            return;
        }
        try {
            LoginModel model = new LoginModel();
            model.instance(response.mContent);
            // Failures while parsing or saving are caught and logged, so a bad reply never escapes
            // this callback.
            AccountHelper.getInstance(mContext).saveAccount(USER, PWD, model.mToken, model.mTimeout,
                    mNaviHelper.getSyncPeriod());
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
