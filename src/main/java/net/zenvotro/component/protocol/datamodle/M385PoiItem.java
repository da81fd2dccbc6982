package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * One store near the user (protocol 385 "records"): its id (used as the org code) and address.
 * Keys are the field names.
 */
public class M385PoiItem {

    @JsonColumn(opt = true)
    public String poiId;
    @JsonColumn(opt = true)
    public String address;
}
