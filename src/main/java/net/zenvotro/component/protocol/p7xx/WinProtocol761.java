/*
 * Sends protocol 761 as a GET with a customer mobile, an inviter mobile and an operation type, all
 * passed through as given strings.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增用户
 */
public class WinProtocol761 extends WinProtocolBase {
	private String custmobile;
	private String invitermobile;
	private String opertype;

	public WinProtocol761(Context context, String custmobile,
			String invitermobile, String opertype) {
		super(context);
		PROTOCOL_ID = 761;
		this.custmobile = custmobile;
		this.invitermobile = invitermobile;
		this.opertype = opertype;

	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Values are copied verbatim. Any null value is left out of the body, since
			// JSONObject.put with null removes the key.
			jsonObject.put("custmobile", custmobile);
			jsonObject.put("invitermobile", invitermobile);
			jsonObject.put("opertype", opertype);

		} catch (JSONException e) {
			WinLog.e(e);
		}

		// A failed put is only logged, and the partial object is still returned.
		return jsonObject.toString();
	}

	@Override
	public int getProtocalType() {

		return GET;
	}

}
