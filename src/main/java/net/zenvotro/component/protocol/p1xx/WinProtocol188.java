/*
 * Builds the protocol 188 request for a single article. It sends articleid, userid and the current
 * group string from WinBase.getGroupString(). Ids come from the three-argument constructor or the
 * setters, and are read only when getRequestInfo runs.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol188 extends WinProtocolBase {

    private String mArticleId;
    
    private String mUserid;
    
    /**
     * Private, unlike USERID and GRP, which are public.
     */
    private static final String ARTICLEID = "articleid";
    
    public static final String USERID = "userid";
    
    public static final String GRP = "grp";
    
    public WinProtocol188(Context context) {
        super(context);
        PROTOCOL_ID = 188;
    }
    
    /**
     * Chains to the one-argument constructor for the protocol id, then stores the two ids.
     */
    public WinProtocol188(Context context,
                                String articleid, String userid) {
        this(context);
        mArticleId = articleid;
        mUserid = userid;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // Each value is put unconditionally. org.json omits keys whose value is null, so a
            // missing article id gives a request with only userid and grp, or only grp.
            jsRoot.put(ARTICLEID, mArticleId);
            jsRoot.put(USERID, mUserid);
            // Fetched at each build rather than stored, so the value sent is whatever the group
            // string is when getRequestInfo runs.
            jsRoot.put(GRP, WinBase.getGroupString());
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }
    
    public void setArticleId(String articleId) {
        mArticleId = articleId;
    }
    
    public void setUserid(String userid) {
        mUserid = userid;
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }

}
