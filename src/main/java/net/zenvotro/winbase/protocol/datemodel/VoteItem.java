/*
 * Read-only vote count built once from a JSON object. An absent type or name becomes null, and an
 * absent or non-numeric num becomes 0.
 */
package net.zenvotro.winbase.protocol.datemodel;

import org.json.JSONObject;

/**
 * 387返回的一项投票统计: {"type":"like","name":"...","num":12}
 */
public class VoteItem {

    private String mType;
    private String mName;
    private int mNum;

    public VoteItem(JSONObject json) {
        mType = json.optString("type", null);
        mName = json.optString("name", null);
        mNum = json.optInt("num");
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public int getNum() {
        return mNum;
    }
}
