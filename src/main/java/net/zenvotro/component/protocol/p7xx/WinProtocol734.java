/*
 * Requests the order total as protocol 734. The body is always {}, and the reply is not parsed or
 * stored by this class.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M734Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 获取订单总价. M734Request目前不带字段, 按服务端该用户的购物车计算
 */
public class WinProtocol734 extends WinProtocolBase {

	public WinProtocol734(Context context, M734Request request) {
		super(context);
		PROTOCOL_ID = 734;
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
