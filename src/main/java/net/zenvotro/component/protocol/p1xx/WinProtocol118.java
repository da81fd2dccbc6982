/*
 * Serializes a password and a customer id into the JSON request body for protocol 118, reported
 * with the base class's GET type; onResult is empty.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol118 extends WinProtocolBase{
	public static final String CUSTOMERID = "customerId";
	public static final String PWD = "pwd";
	private String mCustomId;
	private String mPassword;

	/**
	 * The password comes before the customer id; both are stored unchecked, so a null ends up as a
	 * missing key in the request.
	 */
	public WinProtocol118(Context ctx, String password, String customId) {
		super(ctx);
		PROTOCOL_ID = 118;
		mPassword = password;
		mCustomId = customId;
	}

	/**
	 * Builds pwd and customerId entries; a failure in put is logged, and the partly built object
	 * is still returned as text.
	 */
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put(PWD, mPassword);
			json.put(CUSTOMERID, mCustomId);
		} catch (Exception ex) {
			WinLog.e(ex);
		}
		return json.toString();
	}

	@Override
	public void onResult(int op, Response response, String extend) {
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
