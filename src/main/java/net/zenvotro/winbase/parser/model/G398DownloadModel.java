/*
 * Reads the category field of a JSON reply into mCategory, which is null when the key is absent.
 * Malformed JSON is logged and leaves the previous value untouched.
 */
package net.zenvotro.winbase.parser.model;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 398下载项数据: {"category":"resource",...}
 */
public class G398DownloadModel {

    public String mCategory;

    public void instance(String content) {
        try {
            JSONObject json = new JSONObject(content);
            mCategory = json.optString("category", null);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }
}
