/*
 * Builds the 894 login request. The constructor stores user, password and city id, and
 * getRequestInfo later writes them into a JSON object under the keys user, pwd and cityId. The
 * request is sent as GET, and onResult does nothing with the reply.
 */
package net.zenvotro.component.protocol.p8xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 注营员登录: {"user","pwd","cityId"}, 返回的 customer 由 WinConfig.handleUserManager 保存.
 */
public class WinProtocol894 extends WinProtocolBase {

    private static final String USER = "user";
    private static final String PWD = "pwd";
    private static final String CITY_ID = "cityId";

    private String mUser;
    private String mPwd;
    private String mCityId;

    public WinProtocol894(Context context, String user, String pwd, String cityId) {
        super(context);
        // Assigns the inherited PROTOCOL_ID after super(context) has run.
        PROTOCOL_ID = 894;
        mUser = user;
        mPwd = pwd;
        mCityId = cityId;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        // A null argument makes put drop that key instead of failing, so the JSON sent then lacks
        // it; on any exception, the keys put so far are still sent.
        try {
            json.put(USER, mUser);
            json.put(PWD, mPwd);
            json.put(CITY_ID, mCityId);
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
