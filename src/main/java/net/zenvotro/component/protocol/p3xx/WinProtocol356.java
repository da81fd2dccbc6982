/*
 * Queries protocol 356 with a coupon id, a type and a user id. On a success reply it fills the
 * Result356 held by this object with status, count and leftCount as strings. It is built without a
 * Context, and getResult returns the same instance before and after the reply.
 */
package net.zenvotro.component.protocol.p3xx;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 优惠券状态: {"couponid","type","userid"}, 返回 {"status","count","leftCount"}.
 */
public class WinProtocol356 extends WinProtocolBase {

    private String mCouponId;
    private String mType;
    private String mUserId;

    private Result356 mResult = new Result356();

    /**
     * 356 的返回
     */
    public static class Result356 {
        /**
         * Null when the reply had no status key, or when no success reply has been parsed.
         */
        public String status;
        /** 已领取数量 */
        public String count;
        /** 剩余数量 */
        public String leftCount;
    }

    public WinProtocol356(String couponId, String type, String userId) {
        super();
        PROTOCOL_ID = 356;
        mCouponId = couponId;
        mType = type;
        mUserId = userId;
    }

    public Result356 getResult() {
        return mResult;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("couponid", mCouponId);
            json.put("type", mType);
            json.put("userid", mUserId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        if (response.mError == 0) {
            try {
                // If the content does not parse, this throws before any field is set, so the three
                // fields change together or not at all.
                JSONObject json = new JSONObject(response.mContent);
                mResult.status = json.optString("status", null);
                // optString turns a number into its text. {"status":"1","count":5} gives count
                // "5", and with no leftCount key, leftCount becomes null.
                mResult.count = json.optString("count", null);
                mResult.leftCount = json.optString("leftCount", null);
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
