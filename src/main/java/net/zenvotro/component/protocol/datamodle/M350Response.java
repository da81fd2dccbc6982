package net.zenvotro.component.protocol.datamodle;

import org.json.JSONObject;

/**
 * One entry of the identity dictionary (protocol 350 "items"): id and display name. Absent keys
 * give "".
 */
public class M350Response {

    public String id;
    public String name;

    public M350Response(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }
}
