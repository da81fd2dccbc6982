/*
 * Sends protocol 769 as a GET whose body holds the from, to and msgtype values read from an
 * M769Request.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M769Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 触发精准营销
 */
public class WinProtocol769 extends WinProtocolBase {

	/**
	 * Must be non-null when the request body is built, since each getter is called on it directly.
	 */
	private M769Request m769Request;
	
	private static final String FROM = "from";
	private static final String TO = "to";
	private static final String MSGTYPE = "msgtype";

	public WinProtocol769(Context context, M769Request m769Request) {
		super(context);

		PROTOCOL_ID = 769;
		this.m769Request = m769Request;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			jboj.put(FROM, m769Request.getFrom());
			jboj.put(TO, m769Request.getTo());
			// Values are put as the getters return them, so their JSON types follow the model's
			// return types.
			jboj.put(MSGTYPE, m769Request.getMsgtype());
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return jboj.toString();

	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
