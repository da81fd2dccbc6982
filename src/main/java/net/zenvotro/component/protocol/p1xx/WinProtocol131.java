/*
 * Builds the protocol 131 query for points or coupons, filtered by point type, brand, mobile, card
 * number and a date range, and reports the base class's GET type. The constructor turns the detail
 * flag into a string, and getRequestInfo adds a timestamp and a fixed page number. onResult
 * ignores the response.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：　积分、优惠券查询
 */
public class WinProtocol131 extends WinProtocolBase {

    public static final String ISQUERYDETAIL = "isQueryDetail";
    public static final String POINTTYPE = "pointType";
    public static final String BRANDCODE = "brandCode";
    public static final String MOBILE = "mobile";
    public static final String CARDNO = "cardNo";
    public static final String DATEFROM = "dateFrom";
    public static final String DATETO = "dateTo";
    public static final String TIME = "time";
    public static final String PAGENUMBER = "pageNumber";

    // 是否查询明细
    private String mIsQueryDetail;
    // 积分类型
    private String mPointType;
    // 品牌编号
    private String mBrandCode;
    // 手机号
    private String mMobile;
    // 业务卡号
    private String mCardNo;
    // 开始时间
    private String mDateFrom;
    // 结束时间
    private String mDateTo;
    // 时间戳
    private String mTime;


    /**
     * Stores isQueryDetail as "1" for true and "0" for false, so that key is always present. The
     * date and time strings are passed on without any format check.
     */
    public WinProtocol131(Context context,boolean isQueryDetail,
                          String pointType, String brandCode, String mobile, String cardNo,
                          String dateFrom,String dateTo, String time) {

        super(context);
        PROTOCOL_ID = 131;
        mIsQueryDetail = isQueryDetail?"1":"0";
        mPointType = pointType;
        mBrandCode = brandCode;
        mMobile = mobile;
        mCardNo = cardNo;
        mDateFrom = dateFrom;
        mDateTo = dateTo;
        mTime = time;
    }

    /**
     * The response is not read here.
     */
    @Override
    public void onResult(int op,Response response,String extend){
    }

    @Override
    public String getRequestInfo() {

        JSONObject json = new JSONObject();
        try {
            json.put(ISQUERYDETAIL, mIsQueryDetail);
            json.put(POINTTYPE, mPointType);
            json.put(BRANDCODE, mBrandCode);
            json.put(MOBILE, mMobile);
            json.put(CARDNO, mCardNo);
            json.put(DATEFROM, mDateFrom);
            json.put(DATETO, mDateTo);
            // A null time means use the current epoch milliseconds at build time; a non-null time,
            // even an empty string, is sent unchanged.
            if (mTime == null) {
                json.put(TIME, String.valueOf(System.currentTimeMillis()));
            }else {
                json.put(TIME, mTime);
            }
            // Only page 1 is ever requested, because no field or parameter changes the page
            // number.
            json.put(PAGENUMBER,"1");
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType(){
        return GET;
    }

}
