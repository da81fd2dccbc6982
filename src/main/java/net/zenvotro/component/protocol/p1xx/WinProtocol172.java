/*
 * Builds the request parameters for protocol 172 and supplies Result172 for reading its reply. The
 * constructors store the page index, uuid and optional area, and getRequestInfo turns them into a
 * JSON string. Each value is added only when it is non-empty, so the request carries only what the
 * caller supplied. Result172.createFromJsonStr turns a reply string into a Result172 holding page
 * counters and a list of Result172Items.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 获取离线会话用户列表
 */
public class WinProtocol172 extends WinProtocolBase {
    /**
     * Request key for the page index. It is public together with UUID, while the area key is
     * written inline in getRequestInfo.
     */
    public static final String CURPAGE = "curpage";
    public static final String UUID = "uuid";

    private String mPageIndex;
    private String mUuid;
    private String mArea;
    /**
     * Delegates with a null area, so requests from this constructor never contain the area key.
     */
    public WinProtocol172(Context context, String pageIdx, String uuid) {
        this(context, pageIdx, uuid, null);
    }

    /**
     * PROTOCOL_ID is assigned after the base constructor has run, so the base never sees this
     * value during its own construction.
     */
    public WinProtocol172(Context context, String pageIdx, String uuid, String area) {
        super(context);
        PROTOCOL_ID = 172;
        mPageIndex = pageIdx;
        mUuid = uuid;
        mArea = area;
    }

    @Override
    public String getRequestInfo() {
        JSONObject reqParams = new JSONObject();
        try {
            // TextUtils.isEmpty is true for both null and "", so such values are left out rather
            // than sent blank. For example, pageIdx "2", uuid null and area "" give
            // {"curpage":"2"}.
            if (!TextUtils.isEmpty(mPageIndex)) {
                reqParams.put(CURPAGE, mPageIndex);
            }
            if (!TextUtils.isEmpty(mUuid)) {
                reqParams.put(UUID, mUuid);
            }
            if (!TextUtils.isEmpty(mArea)) {
                reqParams.put("area", mArea);
            }
        } catch (Exception e) {
            // A failed put is only logged, and the keys added before it are still returned. If
            // nothing is added, the result is "{}".
            WinLog.e(e);
        }

        return reqParams.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {

    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    public static class Result172 {
        @JsonColumn(opt=true)
        public String type;
        @JsonColumn(opt=true)
        public String curpage;
        @JsonColumn(opt=true)
        public String totalpage;
        @JsonColumn(opt=true)
        public List<Result172Items> items;

        /**
         * Hands the string and this class to Json.from and returns what it builds. Any exception
         * from parsing reaches the caller.
         */
        public static Result172 createFromJsonStr(String jsonStr)
            throws Exception {
            return Json.from(jsonStr, Result172.class);
        }

        public static class Result172Items {
            @JsonColumn(opt=true)
            public String name;
            @JsonColumn(opt=true)
            public String headpic;
            @JsonColumn(opt=true)
            public String contact_id;
            @JsonColumn(opt=true)
            public String code;
            @JsonColumn(opt=true)
            public String title;
            @JsonColumn(opt=true)
            public String memo;
            @JsonColumn(opt=true)
            public String skilldesc;
            @JsonColumn(opt=true)
            public String bamanager;
            @JsonColumn(opt=true)
            public String batype;
            @JsonColumn(opt=true)
            public String uuid;
        }
    }

}
