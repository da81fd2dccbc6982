/*
 * Sends a single activity code as protocol 376 over GET. onResult leaves the reply unparsed, so
 * this class holds no result.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 活动详情: {"acvtCode"}, 返回由 Result376Acvt.newInstance 解析.
 */
public class WinProtocol376 extends WinProtocolBase {

    private static final String ACVT_CODE = "acvtCode";

    private String mAcvtCode;

    public WinProtocol376(Context context, String acvtCode) {
        super(context);
        PROTOCOL_ID = 376;
        mAcvtCode = acvtCode;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // A null activity code drops the key, giving the body {}.
            json.put(ACVT_CODE, mAcvtCode);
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
