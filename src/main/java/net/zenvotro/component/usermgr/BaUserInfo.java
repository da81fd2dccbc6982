/*
 * Turns a JSON response string into a serializable holder of a BA account id, score fields and a
 * list of score entries. Only parseData fills the string fields; afterwards only the score list
 * can be replaced.
 */
package net.zenvotro.component.usermgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.ScoreData;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BA 账户及其积分: 101 登录返回(baid), 以及 126/134/412/430 返回的积分字段
 * useScore, allScore, ration, rank, level, star 和得分明细 items.
 */
public class BaUserInfo implements Serializable {

    /**
     * Fixed serialization id, so serialized instances are read back under the same version.
     */
    private static final long serialVersionUID = 1L;

    private String mBaid;
    private String mUseScore;
    private String mAllScore;
    private String mRation;
    private String mRank;
    private String mLevel;
    private String mStar;
    /**
     * Starts empty, so getScoreDataList returns an empty list, not null, when the response has no
     * items.
     */
    private List<ScoreData> mScoreDataList = new ArrayList<ScoreData>();

    /**
     * 缺少的键保持 null; 不是 JSON 对象时只记日志, 返回各字段为空的对象
     */
    public static BaUserInfo parseData(String json) {
        BaUserInfo info = new BaUserInfo();
        try {
            JSONObject obj = new JSONObject(json);
            info.mBaid = obj.optString("baid", null);
            // optString turns non-string values into text, so "useScore":120 is stored as "120".
            info.mUseScore = obj.optString("useScore", null);
            info.mAllScore = obj.optString("allScore", null);
            info.mRation = obj.optString("ration", null);
            info.mRank = obj.optString("rank", null);
            info.mLevel = obj.optString("level", null);
            info.mStar = obj.optString("star", null);
            JSONArray items = obj.optJSONArray("items");
            // A missing or non-array "items" leaves the list empty. An entry that is not an object
            // throws, which ends parsing but keeps the entries already added.
            for (int i = 0; items != null && i < items.length(); i++) {
                info.mScoreDataList.add(ScoreData.parseScoreData(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return info;
    }

    public String getBaid() {
        return mBaid;
    }

    public String getUseScore() {
        return mUseScore;
    }

    public String getAllScore() {
        return mAllScore;
    }

    public String getRation() {
        return mRation;
    }

    public String getRank() {
        return mRank;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getStar() {
        return mStar;
    }

    /**
     * Returns the held list itself, so changes made by the caller show in this object.
     */
    public List<ScoreData> getScoreDataList() {
        return mScoreDataList;
    }

    public void setScoreDataList(List<ScoreData> scoreDataList) {
        mScoreDataList = scoreDataList;
    }
}
