/*
 * Builds a POST request that uploads a gift order: customer id and password, a nested delivery
 * block, one item per ordered product and a computed order amount. The constructor only stores
 * values, and getRequestInfo does all the work. It walks the product list twice, once for the
 * total and once for the items, then logs a copy of the request with the password removed.
 * onResult only logs the returned error code.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.component.protocol.datamodle.shoptrolley.Production;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploading Order
 * 
 * */
public class WinProtocol416 extends WinProtocolBase {
    private String CUSTOMERID = "customerId"; // 用户名
    private String PASSWORD = "pwd"; // 密码
    private String ORDERAMOUNT = "orderAmount"; // 订货金额
    private String DELIVERYINFORMATION = "deliveryInformation"; 

    private String ADDRESSID = "addressId"; // addressId
    private String RECEIVERADDRESS = "receiverAddress";
    private String RECEIVERNAME = "receiverName";
    private String RECEIVERPROVINCE = "receiverProvince";
    private String RECEIVERCITY = "receiverCity";
    private String RECEIVERZIP = "receiverZip";
    private String RECEIVERMOBILE = "receiverMobile";
    private String GIFTORDERITEM = "giftOrderItem"; // 订货信息
    private String PRODUCTID = "productId";
    private String QUANTITY = "quantity";
    private String UNITPRICE = "unitPrice";
    private String AMOUNT = "amount";

    /**
     * Plain values copied from the constructor with no checks; any that are null are left out of
     * the JSON.
     */
    private String customerId, password, mobile, address, receiverName, zipCode, provinceId, cityId, addressId;

    /**
     * Must not be null, because getRequestInfo iterates it outside any try block and a null list
     * throws.
     */
    private ArrayList<Production> mProductsList; // 订货消息

    public WinProtocol416(Context context, String customerid, String password, String addressid, String mobile,
            String address, String receivername, String zipcode, String cityid, String provinceid,
            ArrayList<Production> productslist) {
        super(context);
        PROTOCOL_ID = 416;
        this.customerId = customerid;
        this.password = password;
        this.mobile = mobile;
        this.address = address;
        this.zipCode = zipcode;
        this.cityId = cityid;
        this.provinceId = provinceid;
        this.addressId = addressid;
        this.receiverName = receivername;
        this.mProductsList = productslist;
    }

    @Override
    public void onResult(int type, Response response, String message) {
        WinLog.t("result code for 416 request is: " + response.mError);
        if (response.mError == 0) {
            
        }
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        // The total is the sum of count times score over every product, and zero counts add
        // nothing. For example, counts 2 and 3 with scores 10 and 5 give 35, which is sent as the
        // string "35". The sum is kept in an int.
        int amount = 0;
        for (int i = 0; i < mProductsList.size(); i++) {
            Production prdesc = mProductsList.get(i);
            amount += prdesc.getProductionCount() * prdesc.getProductionScore();
        }
        try {
            obj.put(CUSTOMERID, this.customerId);
            obj.put(PASSWORD, this.password);
            obj.put(ORDERAMOUNT, intToString(amount));
            
            // Delivery fields are nested under their own object rather than placed at the top
            // level.
            JSONObject deliveryinfoObj = new JSONObject();
            deliveryinfoObj.put(ADDRESSID, this.addressId);
            deliveryinfoObj.put(RECEIVERADDRESS, this.address);
            deliveryinfoObj.put(RECEIVERNAME, this.receiverName);
            deliveryinfoObj.put(RECEIVERPROVINCE, this.provinceId);
            deliveryinfoObj.put(RECEIVERCITY, this.cityId);
            deliveryinfoObj.put(RECEIVERZIP, this.zipCode);
            deliveryinfoObj.put(RECEIVERMOBILE, this.mobile);
            obj.put(DELIVERYINFORMATION, deliveryinfoObj);

            JSONArray jsonOrderItems = new JSONArray(); // 订货信息

            // Only products with a count above zero become items. Each item carries quantity, unit
            // price and line amount as strings; for example, unit price 12.5 and count 2 give
            // "12.5" and "25.0".
            for (int i = 0; i < mProductsList.size(); i++) {
                Production prdesc = mProductsList.get(i);
                if (prdesc.getProductionCount() > 0) {
                    JSONObject orderObj = new JSONObject();
                    orderObj.put(PRODUCTID, prdesc.getProductionId());
                    orderObj.put(QUANTITY, intToString(prdesc.getProductionCount()));
                    orderObj.put(UNITPRICE, doubleToString(prdesc.getProductionUnitPrice()));
                    orderObj.put(AMOUNT, doubleToString(prdesc.getProductionUnitPrice()
                            * prdesc.getProductionCount()));
                    jsonOrderItems.put(orderObj);
                }
            }
            obj.put(GIFTORDERITEM, jsonOrderItems);
        } catch (Exception e) {
            WinLog.e(e);
        }
        try {
            // Reparses the finished JSON into a separate object, so the password can be removed
            // for logging without touching the object that is returned.
            JSONObject logObj = new JSONObject(obj.toString());
            logObj.remove(PASSWORD);
            WinLog.t(logObj.toString());
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }

    public int getProtocalType() {

        return POST;
    }

    /**
     * These number-to-text helpers make amounts go out as JSON strings rather than JSON numbers.
     */
    public String intToString(int value) {
        return String.valueOf(value);
    }

    public String floatToString(float value) {
        return String.valueOf(value);
    }

    public String doubleToString(double value) {
        return String.valueOf(value);
    }
}
