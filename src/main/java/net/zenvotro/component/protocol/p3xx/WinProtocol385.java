/*
 * Requests protocol 385 with a group and coordinates taken from an M385PoiRequest, and fills a
 * Result385 from a successful reply through Json.from. mResult is created with the instance and
 * filled in place, so getResult returns the same object before and after the reply.
 */
package net.zenvotro.component.protocol.p3xx;

import java.util.List;

import net.zenvotro.component.protocol.datamodle.M385PoiItem;
import net.zenvotro.component.protocol.datamodle.M385PoiRequest;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 附近门店: {"group","latitude","longitude"}, 返回 {"records":[{"poiId","address"}]}.
 */
public class WinProtocol385 extends WinProtocolBase {

    private M385PoiRequest mRequest;
    /**
     * Allocated up front, so getResult never returns null, even before any reply.
     */
    private Result385 mResult = new Result385();

    /**
     * 385 的返回, 键即字段名
     */
    public static class Result385 {
        /** 门店, 失败或没有时为 null */
        @JsonColumn(opt = true)
        public List<M385PoiItem> records;
    }

    public WinProtocol385(M385PoiRequest request) {
        // Uses the base constructor without a Context, unlike most protocols in this package.
        super();
        PROTOCOL_ID = 385;
        mRequest = request;
    }

    public Result385 getResult() {
        return mResult;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // mRequest must be non-null here. Otherwise the NullPointerException is caught and
            // logged below, and the body stays {}.
            json.put("group", mRequest.group);
            json.put("latitude", mRequest.latitude);
            json.put("longitude", mRequest.longitude);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        if (response.mError == 0) {
            try {
                // A parse failure is logged and not rethrown, so callers learn the outcome only
                // from what mResult holds.
                Json.from(response.mContent, mResult);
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
