/*
 * Builds a POST request that records a share, putting user id, target id, target type and share
 * source into one JSON object. Values come either from the five-argument constructor or from the
 * setters used after the one-argument constructor. The one-argument constructor sets PROTOCOL_ID
 * on both paths.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol425 extends WinProtocolBase
{
    private static final String USERID = "userid";        //用户id
    private static final String TARGETID = "targetid";    //目标id
    private static final String TARGETTYPE = "targettype";    //目标类型
    private static final String SHARE_SRC = "share_src";    //分享来源



    private String userid;        //用户id
    private String targetid;    //目标id
    private String targettype;    //目标类型
    private String share_src;    //分享来源



    public WinProtocol425(Context context) {
        super(context);
        PROTOCOL_ID = 425;
    }

    /**
     * Chains to the one-argument constructor first, so the protocol id is set before the fields.
     */
    public  WinProtocol425 (Context context, String user_id, String target_id, String target_type, String shareSrc) {
        this(context);
        userid = user_id;
        targetid = target_id;
        targettype = target_type;
        share_src = shareSrc;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    @Override
    public String getRequestInfo() {
        // Fields that are still null when this runs are left out of the JSON; build errors are
        // only logged.
        JSONObject obj = new JSONObject();

        try
        {
            obj.put(USERID, userid);
            obj.put(TARGETID, targetid);
            obj.put(TARGETTYPE, targettype);
            obj.put(SHARE_SRC, share_src);
        }
        catch(Exception e)
        {
            WinLog.e(e);
        }

        return obj.toString();
    }

    public int getProtocalType()
    {

        return POST;
    }

    /**
     * Setters only change stored values, so they take effect only if called before getRequestInfo.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public void setTargettype(String targetType) {
        this.targettype = targetType;
    }


    public void setShare_src(String share_src) {
        this.share_src = share_src;
    }
}
