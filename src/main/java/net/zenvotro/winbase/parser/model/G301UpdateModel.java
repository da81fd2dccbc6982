/*
 * Parses an update-check reply into per-package version entries that callers read from mApkInFos
 * after calling instance. Each call first empties the list, so the list reflects only the latest
 * content. Malformed JSON is logged, and any entries added before the failure are kept.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 301升级检查返回数据:
 * {"apks":[{"packageName":"..","version":"1.2.0","tips":"..","url":"http://.."}]}
 */
public class G301UpdateModel {

    public List<ApkInFo> mApkInFos = new ArrayList<ApkInFo>();

    public void instance(String content) {
        mApkInFos.clear();
        try {
            JSONArray apks = new JSONObject(content).optJSONArray("apks");
            // A missing "apks" array gives null, which the loop condition turns into an empty list
            // instead of an exception.
            for (int i = 0; apks != null && i < apks.length(); i++) {
                JSONObject item = apks.getJSONObject(i);
                ApkInFo info = new ApkInFo();
                // optString without a fallback turns an absent packageName or version into an
                // empty string, while an absent tips or url falls back to null.
                info.mPackageName = item.optString("packageName");
                info.mVersion = item.optString("version");
                info.mTips = item.optString("tips", null);
                info.mUrl = item.optString("url", null);
                mApkInFos.add(info);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    /**
     * 一个安装包的版本信息
     */
    public static class ApkInFo {
        public String mPackageName;
        public String mVersion;
        public String mTips;
        public String mUrl;
    }
}
