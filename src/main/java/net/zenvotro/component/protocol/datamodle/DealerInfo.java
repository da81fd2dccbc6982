package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Dealer of a checkout (protocol 106 "dealerinfo"). isOnline "1" = online shop (pays online).
 * Keys are the field names.
 */
public class DealerInfo {

    @JsonColumn(opt = true)
    public String dealerId;
    @JsonColumn(opt = true)
    public String dealerName;
    @JsonColumn(opt = true)
    public String isOnline;

    /**
     * Text that is not a JSON object is logged and changes nothing.
     */
    public void instance(String json) {
        try {
            Json.from(json, this);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public boolean getIsOnline() {
        return "1".equals(isOnline);
    }
}
