/*
 * Sends protocol 387 as a GET asking for one page of vote items for a content id, and keeps the
 * parsed result. getRequestInfo puts the content id and page into a JSON object. onResult shows a
 * toast for a network or server error, and on success parses the total record count and refills
 * the cached vote list. Callers read the results through getVoteItems and getTotalRecord once the
 * result has arrived. The setters change the id and page that the next getRequestInfo call sends.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol387 extends WinProtocolBase{

    /**
     * Keeps its last parsed value when a response leaves out the count.
     */
    private int mTotalRecord = 0; 
    /**
     * Cleared and refilled only when a response carries a non-empty vote array, so an empty or
     * missing array leaves the previous items in place. getVoteItems returns this same list, so
     * callers also see later refills.
     */
    private List<VoteItem> mVotes = new ArrayList<VoteItem>();
    private String mContentId;
    private String mPage;
    public static final String SVOTE = "vote";
    public static final String STOTALRECORD = "totalRecord";
    public static final String CONTENTID = "contentId";
    public static final String PAGE = "page";
    public WinProtocol387(Context context,String contentId,String page) {
        super(context);
        PROTOCOL_ID = 387;
        mContentId = contentId;
        mPage = page;
    }
    /**
     * JSONObject.put with a null value removes the key, so a null id or page is simply left out of
     * the request.
     */
    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(CONTENTID, mContentId);
            obj.put(PAGE, mPage);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }

    @Override
    public void onResult(int type, Response response, String message) {

        // -1: no network
        if (response.mError == -1) {
            // The string resource is looked up by name. A zero id means it was not found, and no
            // toast is shown.
            int resid = UtilsResource.getStringResIdByName("load_acvt_no_nw");
            if (resid != 0) {
                WinToast.show(mContext, resid);
            }
        } else if (response.mError != 0) {
            // Any other non-zero code is mapped to a message, and a code whose message is empty
            // shows nothing.
            String msg = ErrorInfoConstants.getErrMsg(response.mError);
            if (!TextUtils.isEmpty(msg)) {
                WinToast.show(mContext, msg);
            }
        } else {
            if (response.mError == 0) {
                try {
                    // A malformed body or a field of the wrong type stops parsing where it happens
                    // and the error is logged. Fields read before that point keep their new
                    // values, so the vote list can be left partly refilled.
                    JSONObject json = new JSONObject(response.mContent);
                    if (json.has(STOTALRECORD)) {
                        mTotalRecord = json.getInt(STOTALRECORD);
                    }
                    if (json.has(SVOTE)) {
                        JSONArray jsa = json.getJSONArray(SVOTE);
                        if ((jsa != null) && (jsa.length() > 0)) {
                            mVotes.clear();
                            for (int i = 0, n = jsa.length(); i < n; ++i) {
                                JSONObject js = jsa.getJSONObject(i);
                                VoteItem vote = new VoteItem(js);
                                mVotes.add(vote);
                            }
                        }   
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }

             
                
            } else {
                WinLog.t(WinProtocol387.class.getSimpleName(), "" + message);
            }
        }
        
    }
    @Override
    public int getProtocalType() {
        return GET;
    }
    
    public List<VoteItem> getVoteItems() {
        return mVotes;
    }
    
    public int getTotalRecord() {
        return mTotalRecord;
    }
	public String getmContentId() {
		return mContentId;
	}
	public void setmContentId(String mContentId) {
		this.mContentId = mContentId;
	}
	public String getmPage() {
		return mPage;
	}
	public void setmPage(String mPage) {
		this.mPage = mPage;
	}
}
