/*
 * Maps a JSON object to fields and writes them back with toJson. The object holds a user id, a
 * belongs pair, latitude and longitude, a description, a lock flag and a "pics" array of id and
 * URL pairs. The outer class and its nested item share the key constants, so renaming one changes
 * both reading and writing. Coordinates and the lock flag stay as strings exactly as received.
 */
package net.zenvotro.component.protocol.datamodle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M898Response {

    private static final String S_USER_ID = "userid";
    private static final String S_BELONGS = "belongs";
    private static final String S_BELONGS_ID = "belongsid";
    private static final String S_LAT = "latitude";
    private static final String S_LNG = "longitude";
    private static final String S_DSC = "description";
    private static final String S_ID = "pid";
    private static final String S_URL = "purl";
    private String userId;
    private String belongs;
    private String belongsId;
    private String lat;
    private String lng;
    private String descr;
    private String mIsLocked;
    private List<M898ResponseItem> items;

    public M898Response(){}

    /**
     * optString turns each absent key into an empty string rather than null, so these fields are
     * never null after this constructor. items stays null when "pics" is absent or is not an
     * array. An element that is not an object makes getJSONObject throw a JSONException out of the
     * constructor.
     */
    public M898Response(JSONObject json) throws JSONException {

        userId = json.optString(S_USER_ID);
        belongs = json.optString(S_BELONGS);
        belongsId = json.optString(S_BELONGS_ID);
        lat = json.optString(S_LAT);
        lng = json.optString(S_LNG);
        descr = json.optString(S_DSC);
        mIsLocked = json.optString("islocked");

        JSONArray array = json.optJSONArray("pics");
        if (array != null) {
            items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(new M898ResponseItem(array.getJSONObject(i)));
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBelongs() {
        return belongs;
    }

    public void setBelongs(String belongs) {
        this.belongs = belongs;
    }

    public String getBelongsId() {
        return belongsId;
    }

    public void setBelongsId(String belongsId) {
        this.belongsId = belongsId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public List<M898ResponseItem> getItems() {
        return items;
    }

    public void setItems(List<M898ResponseItem> items) {
        this.items = items;
    }

    public String getmIsLocked() {
        return mIsLocked;
    }

    /**
     * putOpt skips null values, so fields left null by the empty constructor are not written,
     * while empty strings from parsing are. The "pics" key is written only for a non-empty list.
     * An input with "pics":[] parses to an empty list, is written without "pics", and then
     * reparses with items null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt(S_USER_ID, userId);
        json.putOpt(S_BELONGS, belongs);
        json.putOpt(S_BELONGS_ID, belongsId);
        json.putOpt(S_LAT, lat);
        json.putOpt(S_LNG, lng);
        json.putOpt(S_DSC, descr);
        json.putOpt("islocked", mIsLocked);

        if (items != null && !items.isEmpty()) {
            JSONArray array = new JSONArray();
            for (M898ResponseItem item : items) {
                array.put(item.toJson());
            }
            json.put("pics", array);
        }

        return json;
    }

    /**
     * {
     "pid":"...",
     "purl":"..."
     }
     */
    public static class M898ResponseItem {

        private String pid;
        private String purl;

        public M898ResponseItem(JSONObject json) {
            pid = json.optString(S_ID);
            purl = json.optString(S_URL);
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getPurl() {
            return purl;
        }

        public void setPurl(String purl) {
            this.purl = purl;
        }

        /**
         * Writes the same two keys the constructor reads, so an item survives a round trip, except
         * that null fields are dropped by putOpt.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.putOpt(S_ID, pid);
            json.putOpt(S_URL, purl);
            return json;
        }
    }
}
