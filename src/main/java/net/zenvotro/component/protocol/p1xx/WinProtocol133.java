/*
 * Serializes a mobile number, a password and a brand code, plus a timestamp, into the JSON request
 * body for protocol 133, reported with the base class's GET type; the response is ignored.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 绑定顾客信息
 */
public class WinProtocol133 extends WinProtocolBase {

    private String mobile;
    private String pwd;
    private String brandcode;

    public static final String MOBILE = "mobile";
    /**
     * The password goes out under the key password here, not pwd.
     */
    public static final String PASSWORD = "password";
    public static final String BRANDCODE = "brandCode";
    public static final String TIME = "time";

    /**
     * The three values are stored unchecked; a null one is dropped from the JSON.
     */
    public WinProtocol133(Context ctx, String mobile, String pwd, String brandCode) {

        super(ctx);
        PROTOCOL_ID = 133;
        this.mobile = mobile;
        this.pwd = pwd;
        this.brandcode = brandCode;
    }

    @Override
    public String getRequestInfo() {

        JSONObject json = new JSONObject();
        try {
            json.put(MOBILE, mobile);
            json.put(PASSWORD, pwd);
            json.put(BRANDCODE, brandcode);
            // Epoch milliseconds are read when the body is built, not when the object is
            // constructed, so a delayed call carries the later time.
            json.put(TIME, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();

    }

    @Override
    public void onResult(int op, Response response, String extend) {
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    /**
     * These getters return the constructor arguments unchanged; there are no setters, so the
     * values are fixed once the object is built.
     */
    public String getMobile() {
        return mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public String getBrandcode() {
        return brandcode;
    }

}
