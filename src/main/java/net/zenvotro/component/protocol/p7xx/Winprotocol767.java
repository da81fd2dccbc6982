/*
 * Builds the GET request body for protocol 767 from three ids that are fixed at construction.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Winprotocol767 extends WinProtocolBase {
    
    private String mUserId;
    private String poiUserid;
    private String couponid;
    
    public Winprotocol767(Context c, String userid, String poiUserid, String couponid) {
        super(c);
        PROTOCOL_ID = 767;
        mUserId = userid;
        this.poiUserid = poiUserid;
        this.couponid = couponid;
    }

    @Override
    public void onResult(int action, Response response, String requestInfo) {
        
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // The user id is sent under the key "srUserid", not its field name, while poiUserid
            // and couponid keep their names. Any null value is left out, so ("a", null, "c")
            // yields only the keys srUserid and couponid.
            json.put("srUserid", mUserId);
            json.put("poiUserid", poiUserid);
            json.put("couponid", couponid);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
