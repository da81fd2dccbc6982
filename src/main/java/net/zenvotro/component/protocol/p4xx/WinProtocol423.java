/*
 * Builds a POST request whose JSON body carries only an admin id and a user id, both taken
 * unchecked from the constructor.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol423 extends WinProtocolBase {
	
	private static final String ADMINID = "adminID";		//入参：ADMIN_ID
	private static final String USERID = "userID";		//入参：用户id
	
	private String mAdminID;
	private String mUserID;//用户id
	
    public WinProtocol423(Context context, String adminID, String userID) 
    {
 
        super(context);
        PROTOCOL_ID = 423;
        this.mAdminID = adminID;
        this.mUserID = userID;
      
    }

	
	@Override
	public void onResult(int type, Response response, String message) {
	
	}

	@Override
	public String getRequestInfo() {

		// A null id drops its key. Any exception while building is logged, and the body built so
		// far is returned.
		JSONObject obj = new JSONObject();
        try
        {
            obj.put(ADMINID, mAdminID);
            obj.put(USERID, mUserID);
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

}
