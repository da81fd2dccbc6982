/*
 * Asks protocol 753 to map scanned QR content to a product code. onResult leaves the reply
 * unparsed.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由二维码内容获取商品编码
 */
public class WinProtocol753 extends WinProtocolBase {

	private String mQrCode;

	public WinProtocol753(Context context, String qrCode) {
		super(context);
		PROTOCOL_ID = 753;
		mQrCode = qrCode;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// The scanned text is sent unchanged under qrCode. A null value omits the key and the
			// body becomes {}.
			obj.put("qrCode", mQrCode);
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
