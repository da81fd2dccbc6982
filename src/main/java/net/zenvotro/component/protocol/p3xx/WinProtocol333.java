/*
 * Builds the protocol 333 body from three string filters: age, area units and shop unit. onResult
 * is empty, so parsing the reply is up to the caller.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 商城反馈列表: {"age","areaUnits","shopUnit"}, 返回 {"result":[MallFeedbackModel]}.
 */
public class WinProtocol333 extends WinProtocolBase {

    private static final String AGE = "age";
    private static final String AREA_UNITS = "areaUnits";
    private static final String SHOP_UNIT = "shopUnit";

    /**
     * Even the age is a string, so it is sent quoted, e.g. "30" rather than 30.
     */
    private String mAge;
    private String mAreaUnits;
    private String mShopUnit;

    public WinProtocol333(Context context, String age, String areaUnits, String shopUnit) {
        super(context);
        PROTOCOL_ID = 333;
        mAge = age;
        mAreaUnits = areaUnits;
        mShopUnit = shopUnit;
    }

    @Override
    public String getRequestInfo() {
        // Null filters are left out of the body, since put with null removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put(AGE, mAge);
            json.put(AREA_UNITS, mAreaUnits);
            json.put(SHOP_UNIT, mShopUnit);
        } catch (Exception e) {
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
