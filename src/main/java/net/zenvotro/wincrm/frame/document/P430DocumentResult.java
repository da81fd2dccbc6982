package net.zenvotro.wincrm.frame.document;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form's answers as uploaded with 430 and kept after the server took them.
 */
public class P430DocumentResult {

    private final JSONObject mResult;

    private P430DocumentResult(JSONObject result) {
        mResult = result;
    }

    /**
     * @return null when json is not JSON
     */
    public static P430DocumentResult getInstance(String json) {
        try {
            return new P430DocumentResult(new JSONObject(json));
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return null;
    }
}
