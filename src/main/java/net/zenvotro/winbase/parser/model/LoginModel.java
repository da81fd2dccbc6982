/*
 * Copies the account fields of a login reply into public strings, each null when its key is
 * absent. Every value is kept as text, including timestamp and timeout.
 */
package net.zenvotro.winbase.parser.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类协议(101/102/104/412)返回的账户数据, timeout为有效秒数:
 * {"token","timestamp","timeout","baid","contact_id","tag","cityCodes",...}
 */
public class LoginModel {

    public String mToken;
    public String mTimeStamp;
    public String mTimeout;
    public String mBaid;
    public String mContactId;
    public String mTag;
    public String mCityCodes;

    /**
     * Malformed JSON is not caught here: the JSONException reaches the caller, and no field
     * changes because parsing fails before any assignment.
     */
    public void instance(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        mToken = json.optString("token", null);
        mTimeStamp = json.optString("timestamp", null);
        mTimeout = json.optString("timeout", null);
        mBaid = json.optString("baid", null);
        mContactId = json.optString("contact_id", null);
        mTag = json.optString("tag", null);
        mCityCodes = json.optString("cityCodes", null);
    }
}
