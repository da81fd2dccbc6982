/*
 * Builds a POST request that sends a vote on a target, with an optional comment, as one JSON
 * object of user id, target id, target type, vote type and comment. The one-argument constructor
 * sets PROTOCOL_ID, and the five-field constructor chains through it. Setters may fill or replace
 * any field before getRequestInfo reads them.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol426 extends WinProtocolBase                                   //点赞
{
    private static final String USERID = "userid";        //用户ID
    private static final String TARGETID = "targetid";    //目标ID
    private static final String TARGETTYPE = "targettype";    //目标类型
    private static final String VOTETYPE = "votetype";    //类型标识
    private static final String COMMENT = "comment";    //　添加评论

    private String userid;        //用户ID
    private String targetid;    //目标ID
    private String targettype;    //目标类型
    private String votetype;    //类型标识
    private String comment;    //　添加评论

    public WinProtocol426(Context context) {
        super(context);
        PROTOCOL_ID = 426;
    }

    /**
     * All five values are stored as given, and a null comment simply leaves the comment key out of
     * the request.
     */
    public  WinProtocol426 (Context context, String user_id, String target_id, String target_type, String vote_type, String Comment) {
        this(context);
        userid = user_id;
        targetid = target_id;
        targettype = target_type;
        votetype = vote_type;
        comment = Comment;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    @Override
    public String getRequestInfo() {
        // The object is built fresh on each call from the current fields. Any exception is logged,
        // and the object built so far is returned.
        JSONObject obj = new JSONObject();

        try
        {
            obj.put(USERID, userid);
            obj.put(TARGETID, targetid);
            obj.put(TARGETTYPE, targettype);
            obj.put(VOTETYPE, votetype);
            obj.put(COMMENT, comment);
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

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public void setTargettype(String targetType) {
        this.targettype = targetType;
    }

    public void setVotetype(String votetype) {
        this.votetype = votetype;
    }

    /**
     * Takes effect only if called before the request text is built.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
}
