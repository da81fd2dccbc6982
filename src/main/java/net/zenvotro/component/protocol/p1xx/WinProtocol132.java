/*
 * Builds the protocol 132 request carrying a mobile number, a card number, a brand code and a
 * timestamp, reported with the base class's GET type; onResult leaves the response unread.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

// 消费者及关联卡解除绑定
public class WinProtocol132 extends WinProtocolBase {
    /**
     * The keys are private, so callers cannot refer to them by name.
     */
    private static final String CARD_NO = "cardNo";
    private static final String MOBILE = "mobile";
    private static final String BRAND_CODE = "brandCode";
    private static final String TIME = "time";

    private String mCardNo;
    private String mMobile;
    private String mBrandCode;

    /**
     * The order is mobile, cardNo, brandCode; PROTOCOL_ID is set after the fields are stored.
     */
    public WinProtocol132(Context context, String mobile, String cardNo, String brandCode) {
        super(context);
        mMobile = mobile;
        mCardNo = cardNo;
        mBrandCode = brandCode;
        PROTOCOL_ID = 132;
    }

    @Override
    public void onResult(int op, Response response, String extend) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mMobile);
            json.put(CARD_NO, mCardNo);
            json.put(BRAND_CODE, mBrandCode);
            // The timestamp is taken on each call, so building the body twice gives different time
            // values.
            json.put(TIME, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    /**
     * Returns the card number given to the constructor, so a caller can tell which card this
     * request concerned.
     */
    public String getCardNo() {
        return mCardNo;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
