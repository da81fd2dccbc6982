/*
 * Base for JSON protocol requests. The constructor fixes the protocol id and whether the request
 * is POST or GET. getRequestInfo lets the subclass fill a shared JSONObject through onRequestArgs,
 * alongside any addArg calls, then serializes it; onResult maps the response error code to a
 * message before calling onJsonResult.
 */
package net.zenvotro.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Protocol extends WinProtocolBase {

    private boolean ispost = false;

    public static Context getContext() {
        return WinBase.getApplication();
    }

    private JSONObject reqJson;

    public Protocol(int typeId, boolean post) {
        super(getContext());
        reqJson = new JSONObject();
        PROTOCOL_ID = typeId;
        ispost = post;
    }

    /**
     * typeId is ignored; only the constructor's flag decides.
     */
    private boolean isPost(int typeId) {
        return ispost;
    }

    @Override
    public final int getProtocalType() {
        return isPost(PROTOCOL_ID) ? POST : GET;
    }

    @Override
    public final String getRequestInfo() {
        // reqJson lives as long as the object, so onRequestArgs adds to or overwrites keys set by
        // addArg or by an earlier call. Any exception there makes the request info null.
        String result = null;
        try {
            onRequestArgs(reqJson);
            result = reqJson.toString();
        }
        catch (Exception e) {
            WinLog.e(e);
        }
        return result;
    }

    public void addArg(String name, Object value) {
        try {
            reqJson.put(name, value);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    @Override
    public final void onResult(int type, Response resp, String msg) {
        // The msg argument is unused; the message always comes from the error code.
        String errMsg = ErrorInfoConstants.getErrMsg(resp.mError);
        onJsonResult(resp.mError, resp.mContent, errMsg);
    }

    protected abstract void onJsonResult(final int errorCode, final String content, final String errMsg);

    protected abstract void onRequestArgs(JSONObject args) throws Exception;
}
