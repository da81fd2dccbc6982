package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scanned code to upload with protocol 429 (sent through Json, keys are the field names).
 * contentId names the local scan record to mark once the upload succeeds ("" = none). toJson and
 * fromJson keep it in the offline upload queue.
 */
public class M429UserPoint {

    @JsonColumn(opt = true)
    private String type;
    @JsonColumn(opt = true)
    private String itemid;
    @JsonColumn(opt = true)
    public String  contentId;
    @JsonColumn(opt = true)
    private String userid;

    public M429UserPoint() {
    }

    public M429UserPoint(String type, String itemid, String contentId, String userid) {
        this.type = type;
        this.itemid = itemid;
        this.contentId = contentId;
        this.userid = userid;
    }

    /**
     * Keys always come in the same order, so equal points give equal text.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type", type);
            json.putOpt("itemid", itemid);
            json.putOpt("contentId", contentId);
            json.putOpt("userid", userid);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    public void fromJson(String json) {
        try {
            Json.from(json, this);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }
}
