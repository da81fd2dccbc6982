/*
 * Pages through a product's reviews under protocol id 723, with commentType selecting the kind of
 * review. onResult leaves the reply unparsed.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品评价
 */
public class WinProtocol723All extends WinProtocolBase {

	private String mPrdCode;
	private int mCommentType;
	private int mPageNo;
	private int mPageSize;

	public WinProtocol723All(Context context, String prdCode, int commentType, int pageNo, int pageSize) {
		super(context);
		// The class name carries a suffix, but the id sent is 723.
		PROTOCOL_ID = 723;
		mPrdCode = prdCode;
		mCommentType = commentType;
		mPageNo = pageNo;
		mPageSize = pageSize;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("prodCode", mPrdCode);
			// The three int fields are sent as strings: type 0, page 1 and size 10 give "0", "1"
			// and "10". A null product code drops prodCode.
			obj.put("commentType", Integer.toString(mCommentType));
			obj.put("page", Integer.toString(mPageNo));
			obj.put("pagesize", Integer.toString(mPageSize));
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
