/*
 * Sends protocol 758 as a GET whose body depends on which constructor was used. With an
 * M758Request it carries user id and brand code; without one it carries only a fixed brand code.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M758Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取经销商信息
 * 
 */
public class WinProtocol758 extends WinProtocolBase {

    private M758Request m758Request;

    public static final String BRAND_CODE = "brandCode";
    public static final String USER_ID = "userid";

    public WinProtocol758(Context context, M758Request m758Request) {
        super(context);

        PROTOCOL_ID = 758;
        this.m758Request = m758Request;
    }

    /**
     * Leaves m758Request null, which makes getRequestInfo take its fallback branch.
     */
    public WinProtocol758(Context context) {
        super(context);

        PROTOCOL_ID = 758;
    }

    @Override
    public void onResult(int reqCode, Response response, String extra) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject jboj = new JSONObject();
        try {
            if (m758Request != null) {
                // Null getter results are dropped from the body by JSONObject.put rather than sent
                // as JSON null.
                jboj.put(USER_ID, m758Request.getUserId());
                jboj.put(BRAND_CODE, m758Request.getBrandCode());
            } else {
                // The fallback body is exactly {"brandCode":"0"}, and no user id is sent.
                jboj.put(BRAND_CODE, "0");
            }

        } catch (JSONException e) {
            WinLog.e(e);
        }
        return jboj.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
