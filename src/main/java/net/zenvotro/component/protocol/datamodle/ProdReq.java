package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * One product of a cart request (protocol 704): product code and amount, sent through Json with
 * the field names as keys.
 */
public class ProdReq {

    @JsonColumn(opt = true)
    private String prodCode;
    @JsonColumn(opt = true)
    private String amount;

    public void instance(ProdInfo info) {
        this.prodCode = info.getProdCode();
        this.amount = info.amount;
    }
}
