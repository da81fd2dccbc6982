package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * A product line of the cart or a checkout (protocol 106 "products"): product code, amount,
 * points per line and the cart check flag (1 = checked). Keys are the field names.
 */
public class ProdInfo {

    @JsonColumn(opt = true)
    private String prodCode;
    @JsonColumn(opt = true)
    String         amount;
    @JsonColumn(opt = true)
    private int    point;
    @JsonColumn(opt = true)
    private int    isCheck;

    /**
     * Malformed JSON or a non-numeric point/isCheck is logged; keys read before it are kept.
     */
    public void instance(String json) {
        try {
            Json.from(json, this);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public String getProdCode() {
        return prodCode;
    }

    public int getPoint() {
        return point;
    }

    public int getIsCheck() {
        return isCheck;
    }
}
