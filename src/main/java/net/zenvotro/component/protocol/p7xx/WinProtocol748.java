/*
 * Lists the mall areas below a parent code as protocol 748. onResult leaves the reply unparsed.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商城地区列表
 */
public class WinProtocol748 extends WinProtocolBase {

	private String mParentCode;

	public WinProtocol748(Context context, String parentCode) {
		super(context);
		PROTOCOL_ID = 748;
		mParentCode = parentCode;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// The code is sent unchanged. A null parent code drops the key and sends {}.
			obj.put("parentCode", mParentCode);
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
