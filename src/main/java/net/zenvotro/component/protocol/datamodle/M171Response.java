/*
 * Maps one employee JSON object to five text fields and back: the constructor reads each key with
 * optString, and toJson writes the same key constants. A round trip keeps the values, but a key
 * that was absent comes back as an empty string rather than missing.
 */
package net.zenvotro.component.protocol.datamodle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One employee of protocols 170/171: id, address, identity (an M350Response id), mobile and
 * nickname. toJson writes the keys the constructor reads.
 */
public class M171Response {

    /**
     * The constructor and toJson share these names, so the read and write sides cannot disagree on
     * key names.
     */
    private static final String ID       = "id";
    private static final String ADDRESS  = "address";
    private static final String IDENTITY = "identity";
    private static final String MOBILE   = "mobile";
    private static final String NICKNAME = "nickname";

    private String id;
    private String address;
    private String identity;
    private String mobile;
    private String nickname;

    /**
     * Absent keys give "".
     */
    public M171Response(JSONObject json) {
        id = json.optString(ID);
        address = json.optString(ADDRESS);
        identity = json.optString(IDENTITY);
        mobile = json.optString(MOBILE);
        nickname = json.optString(NICKNAME);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips nulls, but optString never leaves a field null, so toJson always writes all
        // five keys.
        json.putOpt(ID, id);
        json.putOpt(ADDRESS, address);
        json.putOpt(IDENTITY, identity);
        json.putOpt(MOBILE, mobile);
        json.putOpt(NICKNAME, nickname);
        return json;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getIdentity() {
        return identity;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
