/*
 * Builds the protocol 134 request with a baid and an optional resource code and role code,
 * reported with the base class's GET type. Three constructors chain into the four-argument one,
 * filling missing codes with null. getRequestInfo adds each code only when it is non-null.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol134 extends WinProtocolBase {
    private static final String BAID = "baid";
    private static final String RESCODE = "resCode";
    private static final String ROLECODE = "roleCode";

    /**
     * Holds the constructor's userId argument, which is sent under the key baid.
     */
    private String mBaid;
    private String mResCode = null;
    private String mRoleCode = null;

    /**
     * The full constructor is the only one that assigns fields; the shorter forms call it through
     * this(...).
     */
    public WinProtocol134(Context context, String userId, String resCode,
            String roleCode) {
        super(context);
        mBaid = userId;
        mResCode = resCode;
        mRoleCode = roleCode;
        PROTOCOL_ID = 134;
    }

    /**
     * The role code is null, so roleCode is left out of the request.
     */
    public WinProtocol134(Context context, String userId, String resCode) {
        this(context, userId, resCode, null);
    }

    /**
     * Both codes are null, so the body carries only baid, for example {"baid":"42"} for userId
     * "42".
     */
    public WinProtocol134(Context context, String userId) {
        this(context, userId, null, null);
    }

    @Override
    public void onResult(int op, Response response, String extend) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(BAID, mBaid);
            // The explicit null checks leave the key out, the same result put gives for a null
            // value, so an absent code never appears as a JSON null.
            if (mResCode != null) {
                json.put(RESCODE, mResCode);
            }
            if (mRoleCode != null) {
                json.put(ROLECODE, mRoleCode);
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
