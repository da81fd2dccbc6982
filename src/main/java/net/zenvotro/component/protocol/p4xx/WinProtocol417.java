/*
 * Builds and sends a POST request with a product, customer, campaign, VIP flag and contact
 * details. The constructor turns the boolean VIP flag into the text "true" or "false".
 * getRequestInfo puts every field into one JSON object and logs it, and sendRequest posts that
 * text itself to the upload URL with no file attached.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol417 extends WinProtocolBase {

    private String PRODUCTID = "productId";
    private String CUSTOMERID = "customerId";
    private String CAMPAIGNID = "campaignId";
    private String ISVIP = "isVIP";
    private String MOBILE = "mobile";
    private String ADDRESS = "address";
    private String ZIPCODE = "zipcode";

    /**
     * isVIP starts as "false" and changes only when true is passed, so the request carries one of
     * these two strings.
     */
    private String productId, customerId, campaignId, isVIP = "false", mobile, address, zipCode;

    public WinProtocol417(Context context, String productId, String customerId, String campaignId,
            boolean isVIP, String mobile, String address, String zipCode) {
        super(context);
        PROTOCOL_ID = 417;
        this.productId = productId;
        this.customerId = customerId;
        this.campaignId = campaignId;
        if (isVIP == true) {
            this.isVIP = "true";
        }
        this.mobile = mobile;
        this.address = address;
        this.zipCode = zipCode;
    }

    @Override
    public void onResult(int type, Response response, String message) {
        WinLog.t("result code for 417 request is: " + response.mError);
        if (response.mError == 0) {

        }
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PRODUCTID, this.productId);
            obj.put(CUSTOMERID, this.customerId);
            obj.put(CAMPAIGNID, this.campaignId);
            obj.put(ISVIP, this.isVIP);
            obj.put(MOBILE, this.mobile);
            obj.put(ADDRESS, this.address);
            obj.put(ZIPCODE, this.zipCode);
        } catch (Exception e) {
            WinLog.e(e);
        }
        WinLog.t(obj.toString());
        return obj.toString();
    }

    public int getProtocalType() {

        return POST;
    }

    public void sendRequest() {
        // The request text is built at call time, so every field must be set before this runs;
        // null is passed where a file would go.
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getUploadUrl(),
                getRequestInfo(), null, true);
    }
}
