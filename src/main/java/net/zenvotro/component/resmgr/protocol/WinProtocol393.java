/*
 * Requests the resource tree for one treecode with protocol 393 and turns the reply into a
 * ResourceObject393. The request body is a JSON object holding treecode, tver, page and page size,
 * and sendSyncRequest posts it with a blocking call. onResult builds the resource object only when
 * the response reports no error and contains a treecode. A treecode that differs from the one
 * requested is logged but still accepted.
 */
package net.zenvotro.component.resmgr.protocol;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.component.resmgr.object.ResourceObject393;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol393 extends WinProtocolBase  {

    /**
     * JSON keys of the request body; the page-size key is "pageSize".
     */
    private String TREECODE = "treecode";
    private String TVER = "tver";
    private String RESPAGE = "respage";
    private String RESPAGESIZE = "pageSize";
    private ResourceObject393 mResourceObject = null;

    private String mTreeCode;
    private String mTver;
    private String mResPage;
    private String mResPageSize;
    
    
	/**
	 * Defaults are tver "1", page "1" and page size "20"; a null treecode leaves mTreeCode null.
	 */
	public WinProtocol393(Context context, String treecode) {
        super(context);

        PROTOCOL_ID = 393;
        mResourceObject = null;
        mTver = "1";
        mResPage = "1";
        mResPageSize = "20";
        if(null != treecode){
            mTreeCode = treecode;
        }
	}
	
    /**
     * Page and page size are sent exactly as given, with no range check.
     */
    public WinProtocol393(Context context, String treecode, String page, String pageSize) {
        super(context);

        PROTOCOL_ID = 393;
        mResourceObject = null;
        mTver = "1";
        mResPage = page;
        mResPageSize = pageSize;
        if(null != treecode){
            mTreeCode = treecode;
        }
	}
	
   
	public Response sendSyncRequest() {
        
        // Blocking call that uses the request code, the query URL from mNaviHelper and the JSON
        // body built by getRequestInfo.
        Response rsp = mParserManager.blockGetInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getQueryUrl(), getRequestInfo());
        return rsp;
    }
	
    
    /* (non-Javadoc)
     * @see net.zenvotro.winbase.protocol.WinProtocolBase#getRequestInfo()
     */
    @Override
    public String getRequestInfo() {
        String strRet = null;
        
        JSONObject obj = new JSONObject();
        try {
            // On Android's org.json, put with a null value removes the key, so a null treecode is
            // simply absent from the body.
            obj.put(TREECODE, mTreeCode);
            obj.put(TVER, mTver);
            obj.put(RESPAGE, mResPage);
            obj.put(RESPAGESIZE, mResPageSize);
            
        } catch (Exception e) {

            WinLog.e(e);
        }
        
        WinLog.t(obj.toString());
        
        // On a put failure the body still holds the keys written before it.
        strRet = obj.toString();
        
        return strRet;
    }
    
    
    /**
     * Null until onResult has handled a successful response that contains a treecode.
     */
    public ResourceObject393 getResouceObject() {
        return mResourceObject;
    }
    
	@Override
	public void onResult(int reqCode, Response response, String info) {
		// A non-zero error leaves any earlier resource object unchanged.
		if (response.mError == 0) {
            
            try {
                
                JSONObject jsonResp = new JSONObject(response.mContent);
                if (jsonResp.has(TREECODE)) {
                    
                    String treecode = jsonResp.getString(TREECODE);
                    // A mismatch is only logged; the object below is still built from the returned
                    // data.
                    if (!TextUtils.equals(mTreeCode, treecode)) {
                        
                        WinLog.t(TAG, "request tree code not consistant with returned treecode: " +
                                " request tree code: " + mTreeCode + 
                                " returned tree code: " + treecode);
                    }
                    
                    // A response without a treecode key leaves the previous object in place.
                    mResourceObject = new ResourceObject393(mContext, jsonResp);
                }
            } catch (JSONException e) {

                WinLog.e(e);
            }
		}
	}
	
    @Override
    public int getProtocalType() {
        return GET;
    }
}
