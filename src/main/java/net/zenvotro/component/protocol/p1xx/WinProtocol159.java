/*
 * Packs an IMEI and a poi string into the protocol 159 JSON body, requested with GET; the IMEI
 * comes from the caller and is not read from the device here.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol159 extends WinProtocolBase {
	public static final String IMEI = "imei";
	public static final String POI = "poi";
	
	private String mImei;
	private String mPoi;
	
	public WinProtocol159(Context context, String imei, String poi) {
		super(context);
		this.mImei = imei;
		this.mPoi = poi;
		PROTOCOL_ID = 159;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// A null imei or poi drops its key from the body.
			obj.put(IMEI, mImei);
			obj.put(POI, mPoi);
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
