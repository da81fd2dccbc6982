/*
 * Builds the protocol 109 body from three string parameters and an invoice type, and serializes it
 * on demand. onResult keeps nothing, so the reply is read by the caller.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 商城支付与配送方式: {"publicNo","awAreaUnit","iongridUnit","invoiceType"}, 返回由调用方解析(M109Result).
 */
public class WinProtocol109 extends WinProtocolBase {

    private static final String PUBLIC_NO = "publicNo";
    private static final String AW_AREA_UNIT = "awAreaUnit";
    private static final String IONGRID_UNIT = "iongridUnit";
    private static final String INVOICE_TYPE = "invoiceType";

    private String mPublicNo;
    private String mAwAreaUnit;
    private String mIongridUnit;
    /**
     * An int, so invoiceType is always in the body, 0 included.
     */
    private int mInvoiceType;

    public WinProtocol109(Context context, String publicNo, String awAreaUnit, String iongridUnit, int invoiceType) {
        super(context);
        PROTOCOL_ID = 109;
        mPublicNo = publicNo;
        mAwAreaUnit = awAreaUnit;
        mIongridUnit = iongridUnit;
        mInvoiceType = invoiceType;
    }

    @Override
    public String getRequestInfo() {
        // Null strings are left out, as JSONObject.put with null removes the key. For example,
        // publicNo "a", the other strings null and invoiceType 1 give
        // {"publicNo":"a","invoiceType":1}.
        JSONObject json = new JSONObject();
        try {
            json.put(PUBLIC_NO, mPublicNo);
            json.put(AW_AREA_UNIT, mAwAreaUnit);
            json.put(IONGRID_UNIT, mIongridUnit);
            json.put(INVOICE_TYPE, mInvoiceType);
        } catch (Exception e) {
            // Only logs; the object built so far is still returned.
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
