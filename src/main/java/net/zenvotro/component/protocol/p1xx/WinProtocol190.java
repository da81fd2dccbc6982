/*
 * Builds the protocol 190 request for a feed, with feedid as its only key. The id comes from the
 * two-argument constructor or setFeedId. It is read when getRequestInfo runs.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol190 extends WinProtocolBase {

    private String mFeedId;
    
    private static final String FEEDID = "feedid";
    
    public WinProtocol190(Context context) {
        super(context);
        PROTOCOL_ID = 190;
    }
    
    /**
     * Stores its argument as the feedid value, after the chained constructor has set the protocol
     * id.
     */
    public WinProtocol190(Context context, String articleid) {
        this(context);
        mFeedId = articleid;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // A null id leaves the request as "{}", since org.json removes null mappings.
            jsRoot.put(FEEDID, mFeedId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }
    
    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }
}
