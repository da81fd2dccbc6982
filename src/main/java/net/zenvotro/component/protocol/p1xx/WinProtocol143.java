/*
 * Holds a baid, code and reservation id and turns them into the JSON body for protocol 143,
 * requested with GET.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol143 extends WinProtocolBase {
	public static final String BAID = "baid";
	public static final String CODE = "code";
	public static final String RESERVATION_ID = "reservation_id";

	private String mBaid;
	private String mCode;
	private String mReservationId;

	/**
	 * Arguments are baid, reservation_id, then code, while the fields are assigned in another
	 * order; only the parameter names tie each value to its key.
	 */
	public WinProtocol143(Context context, String baid, String reservation_id,
			String code) {
		super(context);
		PROTOCOL_ID = 143;
		this.mBaid = baid;
		this.mCode = code;
		this.mReservationId = reservation_id;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(BAID, mBaid);
			obj.put(CODE, mCode);
			obj.put(RESERVATION_ID, mReservationId);
		} catch (Exception e) {
			// Logged and swallowed, so the caller still receives whatever keys were added before
			// the failure.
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
