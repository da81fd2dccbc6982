/*
 * Requests the shipping fee as protocol 733. The body is always the empty object {}, and onResult
 * keeps nothing from the reply.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M733Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 获取运费. M733Request目前不带字段, 按服务端该用户的购物车计算
 */
public class WinProtocol733 extends WinProtocolBase {

	public WinProtocol733(Context context, M733Request request) {
		super(context);
		PROTOCOL_ID = 733;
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
