/*
 * Serializes a password and a customer id into the JSON request body for protocol 121, reported
 * with the base class's GET type; the response is not handled here.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

//修改密码
public class WinProtocol121 extends WinProtocolBase{
	public static final String CUSTOMERID = "customerId";
	public static final String PWD = "pwd";
	private String mCustomId;
	private String mPassword;

	/**
	 * Password first, customer id second; both are stored without checks.
	 */
	public WinProtocol121(Context ctx, String password, String customId) {
		super(ctx);
		PROTOCOL_ID = 121;
		mPassword = password;
		mCustomId = customId;
	}

	/**
	 * Emits pwd and customerId; null values drop their keys, and an exception is logged and the
	 * partial object is still returned.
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
