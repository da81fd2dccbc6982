package net.zenvotro.component.protocol.datamodle;

import org.json.JSONObject;

/**
 * Daily check-in reply of protocol 126: cicount (check-ins in the current run of seven) and
 * score (points this check-in gave). Values stay the server's text; absent keys give "".
 */
public class M126Result {

    public String cicount;
    public String score;

    public static M126Result parseData(JSONObject json) {
        M126Result result = new M126Result();
        result.cicount = json.optString("cicount");
        result.score = json.optString("score");
        return result;
    }
}
