package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * One shipping method at checkout (protocols 106, 109); shipPrice is the server's text. Keys are
 * the field names.
 */
public class ShipInfo {

    @JsonColumn(opt = true)
    public String shipId;
    @JsonColumn(opt = true)
    public String shipName;
    @JsonColumn(opt = true)
    public String shipPrice;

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
}
