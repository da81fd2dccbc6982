/*
 * Builds a POST request with a post id, a post type and a user id. It logs the outcome by matching
 * the server error code against the four codes this class declares. The constructors chain so that
 * PROTOCOL_ID is set before the fields, and setters can change the fields before the request text
 * is built.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol428 extends WinProtocolBase
{
    private static final String ID = "id";        //帖子ID
    private static final String TYPE = "type";    //帖子类型
    private static final String USERID = "userid";    //用户id

    /**
     * Public, so callers can compare a response's error code with the same values that onResult
     * checks.
     */
    public static final int ERR_42801 = 42801;        //操作失败
    public static final int ERR_42802 = 42802;        //每天只能一次
    public static final int ERR_42803 = 42803;        //每人只能一次
    public static final int ERR_42804 = 42804;        //用户被限制



    private String mID;        //帖子ID
    private String mType;    //帖子类型
    private String mUserid;    //用户id


    public WinProtocol428(Context context) {
        super(context);
        PROTOCOL_ID = 428;
    }

    public  WinProtocol428 (Context context, String id, String type, String userid) {
        this(context);
        mID = id;
        mType = type;
        mUserid = userid;
    }

    @Override
    public void onResult(int type, Response response, String message) {
        // Code 0 and the four declared codes each write one log line; any other code falls through
        // the switch and is not logged.
        switch(response.mError)
        {
            case 0:
                WinLog.t("success");
                break;
            case ERR_42801:
                WinLog.t("network error");
                break;
            case ERR_42802:
                WinLog.t("once per day");
                break;
            case ERR_42803:
                WinLog.t("once per person");
                break;
            case ERR_42804:
                WinLog.t("anonymoue denied");
                break;
        }
    }

    @Override
    public String getRequestInfo() {
        // A null id, type or user id drops that key. Build errors are logged, and the partial
        // object is returned.
        JSONObject obj = new JSONObject();

        try
        {
            obj.put(ID, mID);
            obj.put(TYPE, mType);
            obj.put(USERID, mUserid);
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

    public void setID(String mID) {
        this.mID = mID;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setUserid(String mUserid) {
        this.mUserid = mUserid;
    }
}
