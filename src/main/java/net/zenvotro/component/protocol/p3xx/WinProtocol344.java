/*
 * Reports a task status as the protocol 344 body, made of six string fields. On a success reply it
 * copies the reply's status into a Result344, which getResult exposes. The result object is
 * created along with the protocol and is only ever filled in, so getResult returns the same
 * instance before and after the reply.
 */
package net.zenvotro.component.protocol.p3xx;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 远程操作任务状态: {"userid","taskId","status","website","cmuser","type"}, 返回 {"status"}.
 */
public class WinProtocol344 extends WinProtocolBase {

    private String mUserId;
    private String mTaskId;
    private String mStatus;
    private String mWebsite;
    private String mCmuser;
    private String mType;

    /**
     * Created eagerly, so getResult never returns null, even before a reply arrives.
     */
    private Result344 mResult = new Result344();

    /**
     * 344 的返回
     */
    public static class Result344 {
        /** 任务状态, 失败时为 null */
        public String status;
    }

    public WinProtocol344(String userId, String taskId, String status, String website, String cmuser,
            String type) {
        super();
        PROTOCOL_ID = 344;
        mUserId = userId;
        mTaskId = taskId;
        mStatus = status;
        mWebsite = website;
        mCmuser = cmuser;
        mType = type;
    }

    public Result344 getResult() {
        return mResult;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // The keys here are string literals, not constants. A null field is omitted by put.
            json.put("userid", mUserId);
            json.put("taskId", mTaskId);
            json.put("status", mStatus);
            json.put("website", mWebsite);
            json.put("cmuser", mCmuser);
            json.put("type", mType);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        // On an error code the result keeps its earlier value, which is null for a new protocol
        // object.
        if (response.mError == 0) {
            try {
                // Content that does not parse throws before the assignment and is only logged. A
                // reply of {"status":"done"} sets status to "done", and one without the key sets
                // it to null.
                mResult.status = new JSONObject(response.mContent).optString("status", null);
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
