/*
 * Requests the product filter options as protocol 717. The body is always the empty object {}, and
 * onResult keeps nothing from the reply.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M701Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 获取商品筛选条件. M701Request目前不带字段
 */
public class WinProtocol717 extends WinProtocolBase {

	public WinProtocol717(Context context, M701Request request) {
		super(context);
		PROTOCOL_ID = 717;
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
