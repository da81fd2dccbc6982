/*
 * Holds one BA task row read from a JSON object by the static parseScoreData factory, with six
 * text fields. Only type can change after parsing, through setType. The class is Serializable and
 * every field is a String, so a whole row serializes with no extra work.
 */
package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One BA task row (protocol 289 items, web action getBAScoreSuccess). type: "2" not available,
 * "3" done; reward is the text shown under the title.
 */
public class ScoreData implements Serializable {

    /**
     * Fixed version id; if the fields change and this value stays the same, previously serialized
     * rows can load into the new shape.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String type;
    private String icon;
    private String invalidIcon;
    private String reward;
    private String treecode;

    /**
     * Absent keys give "".
     */
    public static ScoreData parseScoreData(JSONObject json) {
        ScoreData data = new ScoreData();
        data.title = json.optString("title");
        data.type = json.optString("type");
        data.icon = json.optString("icon");
        data.invalidIcon = json.optString("invalidIcon");
        data.reward = json.optString("reward");
        data.treecode = json.optString("treecode");
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * This is the one mutable field, so a caller can change the row's state in place after
     * parsing, for example marking it done with "3".
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public String getInvalidIcon() {
        return invalidIcon;
    }

    public String getReward() {
        return reward;
    }

    public String getTreecode() {
        return treecode;
    }
}
