/*
 * Serializes a password, a customer id and an order id into the JSON request body for protocol
 * 119, reported with the base class's GET type; the response is ignored.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol119 extends WinProtocolBase{
	public static final String CUSTOMERID = "customerId";
	public static final String PWD = "pwd";
	/**
	 * The wire key is spelled orderID with a capital ID, unlike the camel-case customerId key; the
	 * server-side spelling has to match exactly.
	 */
	public static final String ORDERID = "orderID";
	private String mCustomId;
	private String mPassword;
	private String mOrderId;

	/**
	 * The order is password, customer id, order id; all three are stored as given.
	 */
	public WinProtocol119(Context ctx, String password, String customId, String orderId) {
		super(ctx);
		PROTOCOL_ID = 119;
		mPassword = password;
		mCustomId = customId;
		mOrderId = orderId;
	}

	/**
	 * Any null field is left out of the JSON because put removes keys that have null values;
	 * exceptions are logged, not rethrown.
	 */
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put(PWD, mPassword);
			json.put(CUSTOMERID, mCustomId);
			json.put(ORDERID, mOrderId);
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
