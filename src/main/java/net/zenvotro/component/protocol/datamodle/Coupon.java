package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * A coupon of a checkout or order (protocols 106, 731). Serializable so an order can travel in a
 * Parcel. Keys are the field names.
 */
public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonColumn(opt = true)
    public String couponId;
    @JsonColumn(opt = true)
    public String couponName;
    @JsonColumn(opt = true)
    public String couponValue;

    /**
     * Text that is not a JSON object is logged and changes nothing.
     */
    public Coupon(String json) {
        try {
            Json.from(json, this);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }
}
