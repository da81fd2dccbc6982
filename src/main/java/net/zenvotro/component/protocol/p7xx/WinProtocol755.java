/*
 * Sends protocol 755 as a GET whose body carries only the category type given to the constructor.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主题信息
 * 
 */
public class WinProtocol755 extends WinProtocolBase {

	private int mCateType;

	public WinProtocol755(Context context, int cateType) {
		super(context);

		PROTOCOL_ID = 755;
		mCateType = cateType;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			// The int is sent as a string, so a cateType of 3 becomes {"cateType":"3"}.
			jboj.put("cateType", Integer.toString(mCateType));
		} catch (JSONException e) {
			WinLog.e(e);
		}
		// If the put fails, the error is logged and the empty object "{}" is returned.
		return jboj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
