/*
 * Submits protocol 709 with an empty JSON body over GET, so the request is identified by its
 * protocol id alone. onResult keeps nothing from the reply.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M709Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 提交订单并支付. M709Request目前不带字段, 订单内容取自服务端该用户的购物车
 */
public class WinProtocol709 extends WinProtocolBase {

	public WinProtocol709(Context context, M709Request request) {
		super(context);
		PROTOCOL_ID = 709;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		// A fresh empty object each time, so the body is always {}.
		return new JSONObject().toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
