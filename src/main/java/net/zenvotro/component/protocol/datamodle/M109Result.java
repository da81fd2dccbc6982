/*
 * Builds the payment and shipping lists of a protocol 109 reply from its JSON object: each array
 * element is read as text and handed to a new PayInfo or ShipInfo through instance, and the
 * entries keep the reply's order.
 */
package net.zenvotro.component.protocol.datamodle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment and shipping methods of protocol 109: {"payInfo":[PayInfo...],"shipInfo":[ShipInfo...]}.
 * A missing key leaves an empty list.
 */
public class M109Result {

    public List<PayInfo>  payInfos  = new ArrayList<PayInfo>();
    public List<ShipInfo> shipInfos = new ArrayList<ShipInfo>();

    public M109Result(JSONObject json) throws JSONException {
        // A missing or non-array key gives null from optJSONArray, and the loop condition's null
        // check then skips it, so a reply with only one array still fills the other list.
        JSONArray pays = json.optJSONArray("payInfo");
        for (int i = 0; pays != null && i < pays.length(); i++) {
            PayInfo pay = new PayInfo();
            pay.instance(pays.getString(i));
            payInfos.add(pay);
        }
        JSONArray ships = json.optJSONArray("shipInfo");
        for (int i = 0; ships != null && i < ships.length(); i++) {
            ShipInfo ship = new ShipInfo();
            ship.instance(ships.getString(i));
            shipInfos.add(ship);
        }
    }
}
