/*
 * Builds the protocol 127 request with customerId and taobaonick entries, reported with the base
 * class's GET type. The values come from the three-argument constructor or from the setters, and
 * they are read when getRequestInfo runs. onResult ignores the response.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 绑定CustomerId 与 taobaoNick
 */
public class WinProtocol127 extends WinProtocolBase {


    private String mcustomerId;

    private String mtaobaonick;

    public static final String CUSTOMERID = "customerId";

    public static final String TAOBAONICK = "taobaonick";


    /**
     * Both fields stay null; the setters must fill them before getRequestInfo, or both keys are
     * left out.
     */
    public WinProtocol127(Context ctx) {
        super(ctx);
        PROTOCOL_ID = 127;
    }

    /**
     * PROTOCOL_ID is set after the fields here, which has the same effect as setting it first,
     * because nothing reads it between these assignments.
     */
    public WinProtocol127(Context ctx, String customerId, String taobaoNick) {
        super(ctx);
        mcustomerId = customerId;
        mtaobaonick = taobaoNick;
        PROTOCOL_ID = 127;
    }

    /**
     * Writes the two keys; a null field is omitted, and an exception is logged and the object is
     * still returned.
     */
    public String getRequestInfo() {

        JSONObject json = new JSONObject();
        try {
            json.put(CUSTOMERID, mcustomerId);
            json.put(TAOBAONICK, mtaobaonick);
        } catch (Exception ex) {
            WinLog.e(ex);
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

    public String getMcustomerId() {
        return mcustomerId;
    }

    public void setMcustomerId(String mcustomerId) {
        this.mcustomerId = mcustomerId;
    }

    public String getMtaobaonick() {
        return mtaobaonick;
    }

    public void setMtaobaonick(String mtaobaonick) {
        this.mtaobaonick = mtaobaonick;
    }
}
