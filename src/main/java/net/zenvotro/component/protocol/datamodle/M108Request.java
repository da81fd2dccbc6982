package net.zenvotro.component.protocol.datamodle;

/**
 * Invoice request of protocol 108. onType is one of MallConstants.BILL_OPTYPE_* as text.
 */
public class M108Request {

    private String onType;

    public String getOnType() {
        return onType;
    }

    public void setOnType(String onType) {
        this.onType = onType;
    }
}
