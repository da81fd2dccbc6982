package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Delivery address of a checkout (protocol 106 "addressBook"). Keys are the field names.
 */
public class AddressBook {

    @JsonColumn(opt = true)
    public String addressId;
    @JsonColumn(opt = true)
    public String name;
    @JsonColumn(opt = true)
    public String mobile;
    @JsonColumn(opt = true)
    public String address;
    @JsonColumn(opt = true)
    public String zipCode;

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
