/*
 * Submits a title, a detail text, an optional city and a user id as protocol 442. The reply is
 * reduced to one flag: whether the server answered without error.
 */
package net.zenvotro.component.protocol.p4xx;

import net.zenvotro.component.protocol.datamodle.Result442;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 提交问题或建议: {"title","detail","cityCode","cityName","userid"}(没有城市时不发送城市).
 * 成功与否看 getResult().success.
 */
public class WinProtocol442 extends WinProtocolBase {

    private String mTitle;
    private String mDetail;
    private AreaCity mCity;
    private String mUserId;
    /**
     * Allocated up front, so getResult is non-null before a reply; success keeps its initial value
     * until onResult runs.
     */
    private Result442 mResult = new Result442();

    public WinProtocol442(String title, String detail, AreaCity city, String userId) {
        super();
        PROTOCOL_ID = 442;
        mTitle = title;
        mDetail = detail;
        mCity = city;
        mUserId = userId;
    }

    public Result442 getResult() {
        return mResult;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", mTitle);
            json.put("detail", mDetail);
            // The two city keys are sent together or not at all. A null city omits both keys
            // rather than sending nulls.
            if (mCity != null) {
                json.put("cityCode", mCity.getCode());
                json.put("cityName", mCity.getName());
            }
            json.put("userid", mUserId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        // Overwritten on every reply, so the latest response decides: mError 0 gives true, and any
        // other code gives false.
        mResult.success = response.mError == 0;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
