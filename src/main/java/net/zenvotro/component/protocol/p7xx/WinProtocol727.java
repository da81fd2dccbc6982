/*
 * Requests the hot search terms as protocol 727, with no parameters beyond the protocol id.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 获取热门搜索
 */
public class WinProtocol727 extends WinProtocolBase {

	public WinProtocol727(Context context) {
		super(context);
		PROTOCOL_ID = 727;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		return new JSONObject().toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
