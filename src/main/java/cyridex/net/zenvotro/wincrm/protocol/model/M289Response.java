/*
 * Holds the values of one protocol-289 reply as strings plus a list of ScoreData entries, filled
 * by the static parseData factory from a JSONObject. Each known key is copied only when present,
 * so absent keys leave their field null. The items array is parsed element by element into the
 * list. Callers read the result through the getters.
 */
package cyridex.net.zenvotro.wincrm.protocol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.ScoreData;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M289Response implements Serializable {
    /**
     * 抽奖次数
     */
    private String cicount;
    /**
     * 使用了的积分
     */
    private String useScore;
    /**
     * 总积分
     */
    private String allScore;
    /**
     * 摇奖几率
     */
    private String ration;
    /**
     * 排名
     */
    private String rank;
    /**
     * 摇一摇幸运值
     */
    private String level;

    /**
     * 摇一摇目标星级
     */
    private String star;

    /**
     * Starts empty, so getScoreDataList never returns null even when the reply has no items, and
     * parseData can append to it directly.
     */
    private List<ScoreData> mScoreDataList = new ArrayList<ScoreData>();

    public String getCicount() {
        return cicount;
    }

    public void setCicount(String cicount) {
        this.cicount = cicount;
    }

    public String getUseScore() {
        return useScore;
    }

    public void setUseScore(String useScore) {
        this.useScore = useScore;
    }

    public String getAllScore() {
        return allScore;
    }

    public void setAllScore(String allScore) {
        this.allScore = allScore;
    }

    public String getRation() {
        return ration;
    }

    public void setRation(String ration) {
        this.ration = ration;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this object.
     */
    public List<ScoreData> getScoreDataList() {
        return mScoreDataList;
    }

    public static M289Response parseData(JSONObject joData) {

        M289Response scoreData = new M289Response();
        try {
            // getString is used for every field, so values are kept as text and any numeric
            // parsing is left to the caller.
            if (joData.has("cicount")) {
                scoreData.setCicount(joData.getString("cicount"));
            }
            if (joData.has("useScore")) {
                scoreData.setUseScore(joData.getString("useScore"));
            }
            if (joData.has("allScore")) {
                scoreData.setAllScore(joData.getString("allScore"));
            }
            if (joData.has("ration")) {
                scoreData.setRation(joData.getString("ration"));
            }

            if (joData.has("rank")) {
                scoreData.setRank(joData.getString("rank"));
            }

            if (joData.has("level")) {
                scoreData.setLevel(joData.getString("level"));
            }

            if (joData.has("star")) {
                scoreData.setStar(joData.getString("star"));
            }
            if (joData.has("items")) {
                // Each element must be a JSON object; ScoreData.parseScoreData builds the entry,
                // and the list keeps the array order.
                JSONArray array = joData.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    scoreData.mScoreDataList.add(ScoreData.parseScoreData(jsonObject));
                }
            }
            return scoreData;
        } catch (JSONException e) {
            WinLog.e(e);
            // Any JSONException, such as items not being an array, is logged and null is returned,
            // dropping fields already read, so callers must check for null.
            return null;
        }

    }
}
