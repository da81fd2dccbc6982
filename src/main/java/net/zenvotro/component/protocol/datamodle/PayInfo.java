package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * One payment method offered at checkout (protocols 106, 109). Keys are the field names.
 */
public class PayInfo {

    @JsonColumn(opt = true)
    public String payId;
    @JsonColumn(opt = true)
    public String payName;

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
