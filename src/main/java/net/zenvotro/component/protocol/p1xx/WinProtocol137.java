/*
 * Builds the request body for protocol 137 as a JSON string holding a customer id, a remark and a
 * list of tags. The constructor stores the values and sets PROTOCOL_ID, getRequestInfo serialises
 * them, onResult ignores the reply and getProtocalType reports GET.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinProtocol137 extends WinProtocolBase {
	public static final String CUSTOMER_ID = "customer_id";
	public static final String REMARK = "remark";
	public static final String TAGS = "tags";
	
	private String mCustomerId;
	private String mRemark;
	private List<String> mTags;
	
	public WinProtocol137(Context context, String customerid, String remark, List<String> tags) {
		super(context);
		this.mCustomerId = customerid;
		this.mRemark = remark;
		this.mTags = tags;
		// Set after super(context) returns, so the base constructor runs before this id is in
		// place.
		PROTOCOL_ID = 137;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		JSONArray jary = new JSONArray();
		try {
			obj.put(CUSTOMER_ID, mCustomerId);
			obj.put(REMARK, mRemark);
			// A null or empty list still yields an empty array, so tags is always sent; for
			// example ["a","b"] becomes "tags":["a","b"].
			if (mTags != null && mTags.size() > 0) {
				for(String item : mTags) {
					jary.put(item);
				}
			}
			obj.put(TAGS, jary);
		} catch (Exception e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public void onResult(int id, Response response, String result) {

	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
