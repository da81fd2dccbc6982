/*
 * Parses a JSON string once, at construction, and keeps the resulting object in mJson.
 */
package net.zenvotro.component.protocol.p1xx.model.g133;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 133 绑定会员返回的会员明细, 本地保存整个返回内容.
 */
public class UserDetailInfo133 {

    private JSONObject mJson;

    /**
     * 不是 JSON 对象时只记日志, 明细为空
     */
    public UserDetailInfo133(String json) {
        try {
            mJson = new JSONObject(json);
        } catch (JSONException e) {
            WinLog.e(e);
            // Substituted so that mJson is not left null when the text fails to parse.
            mJson = new JSONObject();
        }
    }
}
