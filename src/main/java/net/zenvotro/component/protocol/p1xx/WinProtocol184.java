/*
 * Builds the protocol 184 request that submits a gift code with delivery details for a customer.
 * customerId, giftCode and deliveryInformation sit at the top level of the JSON. Receiver fields
 * go into a nested "delivery" object, and that object is attached only when a receiver address is
 * present. Replies are only logged by error code.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol184 extends WinProtocolBase {

    /**
     * Sent at the top level as customerId.
     */
    private String mCustomerId;
    /**
     * 产品代号
     */
    private String mGiftCode;
    /**
     * 配送方式
     */
    private String mDeliveryInformation;
    /**
     * 收货地址
     */
    private String mReceiverAddress;
    /**
     * 收货人姓名
     */
    private String mReceiverName;
    /**
     * 收货地址 - 省
     */
    private String mReceiverProvince;
    /**
     * 收货地址 - 市
     */
    private String mReceiverCity;
    /**
     * 收货人手机号
     */
    
    private String mReceiverMobile;
    
    /**
     * 用户id
     */
    public static final String CUSTOMERID = "customerId";
    /**
     * 产品代号
     */
    public static final String GIFTCODE = "giftCode";
    /**
     * 配送方式
     */
    public static final String DELIVERYINFORMATION = "deliveryInformation";
    /**
     * 收货信息
     */
    public static final String DELIVERY = "delivery";
    /**
     * 收货地址
     */
    public static final String RECEIVERADDRESS = "receiverAddress";
    /**
     * 收货人姓名
     */
    public static final String RECEIVERNAME = "receiverName";
    /**
     * 收货地址 - 省
     */
    public static final String RECEIVERPROVINCE = "receiverProvince";
    /**
     * 收货地址 - 市
     */
    public static final String RECEIVERCITY = "receiverCity";
    /**
     * 收货人手机号
     */
    public static final String RECEIVERMOBILE = "receiverMobile";
    
    
    
    /**
     * The parameters are stored in the order given, and nothing is checked. Validation, if any, is
     * left to the server.
     */
    public WinProtocol184(Context context, String customerId, String giftCode, String deliveryInformation, String receiverAddress, 
                                String receiverName, String receiverProvince, String receiverCity, String receiverMobile) {
        super(context);
        PROTOCOL_ID = 184;
        mCustomerId = customerId;
        mGiftCode = giftCode;
        mDeliveryInformation = deliveryInformation;
        mReceiverAddress = receiverAddress;
        mReceiverName = receiverName;
        mReceiverProvince = receiverProvince;
        mReceiverCity = receiverCity;
        mReceiverMobile = receiverMobile;
    }
    
    /**
     * Leaves every field null, and the class has no setters. A request from this constructor
     * therefore serializes to "{}", because org.json drops every null value.
     */
    public WinProtocol184(Context context) {
        super(context);
        PROTOCOL_ID = 184;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        // The nested delivery object is built alongside the root but joins it only at the end.
        JSONObject jsObj = new JSONObject();
        try {
            // These three are put unconditionally, so each one is absent whenever its field is
            // null.
            jsRoot.put(CUSTOMERID, mCustomerId);
            jsRoot.put(GIFTCODE, mGiftCode);
            jsRoot.put(DELIVERYINFORMATION, mDeliveryInformation);
            // These checks test for null only, not emptiness, so an empty string is still sent as
            // a value.
            if (null != mReceiverAddress) {
                jsObj.put(RECEIVERADDRESS, mReceiverAddress);
            }
            if (null != mReceiverName) {
                jsObj.put(RECEIVERNAME, mReceiverName);
            }
            if (null != mReceiverProvince) {
                jsObj.put(RECEIVERPROVINCE, mReceiverProvince);
            }
            if (null != mReceiverCity) {
                jsObj.put(RECEIVERCITY, mReceiverCity);
            }
            if (null != mReceiverMobile) {
                jsObj.put(RECEIVERMOBILE, mReceiverMobile);
            }
            // Only the address decides whether the delivery block is sent. With address null and
            // name "A", the name is built into jsObj but then discarded. With address "X" and
            // mobile "m", the result contains
            // "delivery":{"receiverAddress":"X","receiverMobile":"m"}.
            if (null != mReceiverAddress) {
                jsRoot.put(DELIVERY, jsObj);
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        // Logs the text for response.mError whether the call succeeded or not.
        WinLog.t(WinProtocol184.class.getSimpleName(), ErrorInfoConstants.getErrMsg(response.mError));
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }

}
