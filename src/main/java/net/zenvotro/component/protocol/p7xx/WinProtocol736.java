/*
 * Submits an order for another payment method as protocol 736. The body is always the empty JSON
 * object, and onResult keeps nothing from the reply.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M736Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 提交订单 (其他支付方式). M736Request目前不带字段, 订单内容取自服务端该用户的购物车
 */
public class WinProtocol736 extends WinProtocolBase {

	public WinProtocol736(Context context, M736Request request) {
		super(context);
		PROTOCOL_ID = 736;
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
