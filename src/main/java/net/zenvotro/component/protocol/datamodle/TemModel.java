package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * One store filter entry (protocol 751 "result"). Keys are the field names.
 */
public class TemModel {

    @JsonColumn(opt = true)
    public String id;
    @JsonColumn(opt = true)
    public String name;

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
