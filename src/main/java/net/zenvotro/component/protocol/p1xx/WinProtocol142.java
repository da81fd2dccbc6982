/*
 * Assembles the protocol 142 request from a customer id, baid, operation, star and content, each a
 * String placed as given in a JSON object. getRequestInfo is the only method that reads the stored
 * fields, and onResult does nothing with the reply.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol142 extends WinProtocolBase {
	public static final String CUSTOMER_ID = "customer_id";
	public static final String OPERATION = "operation";
	public static final String STAR = "star";
	public static final String CONTENT = "content";
	public static final String BAID = "baid";
	
	private String mCustomerId;
	private String mBaid;
	private String mOperation;
	/**
	 * Kept as a String and sent as one, so a rating such as "4" goes out quoted rather than as a
	 * number.
	 */
	private String mStar;
	private String mContent;
	
	public WinProtocol142(Context context, String customerid, String baid, String operation, String star, String content) {
		super(context);
		this.mCustomerId = customerid;
		this.mBaid = baid;
		this.mOperation = operation;
		this.mStar = star;
		this.mContent = content;
		PROTOCOL_ID = 142;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(CUSTOMER_ID, mCustomerId);
			obj.put(BAID, mBaid);
			obj.put(OPERATION, mOperation);
			obj.put(STAR, mStar);
			// A null content, or any other null field, drops its key instead of sending a JSON
			// null.
			obj.put(CONTENT, mContent);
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
