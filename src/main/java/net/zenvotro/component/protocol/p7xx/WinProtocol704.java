/*
 * Sends a cart or favorites operation as protocol 704. It copies the op type, display flag, cart
 * type, customer id, edition flag and product list from an M704Request into one JSON body. It is
 * the only request in this package sent with POST.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M704Request;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车/收藏操作 (查看, 添加, 删除), 见MallConstants.CAR_OPTYPE_*和CAR_TYPE_*
 */
public class WinProtocol704 extends WinProtocolBase {

	private M704Request mRequest;
	private String mFlag;

	/**
	 * @param flag 零售版为"1", 其他为""
	 */
	public WinProtocol704(Context context, M704Request request, String flag) {
		super(context);
		PROTOCOL_ID = 704;
		mRequest = request;
		mFlag = flag;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// mRequest is read only here, when the body is built, not in the constructor. It must
			// therefore be non-null by then.
			obj.put("opType", mRequest.getOpType());
			obj.put("isShow", mRequest.getIsShow());
			obj.put("carType", mRequest.getCarType());
			obj.put("customerid", mRequest.getCustId());
			// mFlag is passed through unchanged. A null flag drops the key, unlike "", which is
			// sent as an empty string.
			obj.put("flag", mFlag);
			// 每个商品按ProdReq中带@JsonColumn的字段转换
			obj.put("prodInfos", Json.to(mRequest.getProdInfos()));
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return POST;
	}
}
