/*
 * Builds the protocol 141 JSON body from a customer id, baid, time and remark, all strings stored
 * as given, and ignores the reply passed to onResult.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol141 extends WinProtocolBase {
	public static final String CUSTOMER_ID = "customer_id";
	public static final String TIME = "time";
	public static final String REMARK = "remark";
	public static final String BAID = "baid";
	
	private String mCustomerId;
	private String mTime;
	private String mRemark;
	private String mBaid;
	
	/**
	 * Parameter order is customerid, baid, time, remark; since all are String, a misordered call
	 * compiles and sends values under the wrong keys.
	 */
	public WinProtocol141(Context context, String customerid, String baid, String time, String remark) {
		super(context);
		this.mCustomerId = customerid;
		this.mTime = time;
		this.mRemark = remark;
		this.mBaid = baid;
		PROTOCOL_ID = 141;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(CUSTOMER_ID, mCustomerId);
			obj.put(TIME, mTime);
			obj.put(REMARK, mRemark);
			obj.put(BAID, mBaid);
		} catch (Exception e) {
			// The exception is logged and the object built so far is returned, so the body may
			// lack later keys.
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
