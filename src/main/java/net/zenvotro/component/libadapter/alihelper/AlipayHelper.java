/*
 * Builds a signed order string for the payment SDK and runs the payment on a worker thread.
 * createOrderInfo joins quoted key=value pairs from OrderInfo with fixed fields. It signs the
 * whole string with the key in data.privatekey, URL-encodes only the signature and appends it with
 * sign_type. pay() builds that string on the calling thread, then a new thread loads the SDK's
 * PayTask class by name and invokes its pay method. The parsed resultStatus goes to the Result4Pay
 * listener, and "4000" is reported when reflection fails. getResultInfo turns a status code into a
 * display message.
 */
package net.zenvotro.component.libadapter.alihelper;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.UUID;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.pay.alipay.AlipayResult;
import net.zenvotro.winbase.pay.alipay.Result4Pay;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

public class AlipayHelper extends WinUnProguard{

	private final static String TAG = AlipayHelper.class.getSimpleName();

	/**
	 * Passed to the PayTask constructor, and used for the toast when building the order fails.
	 */
	private final Activity mActivity;
	// 字符编码格式 目前支持utf-8
	private static final String DEFAULT_CHARSET = "UTF-8";

    // 签名类型
	// 签名类型,该值固定
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	/**
	 * Used only to pick the KeyFactory; the signing algorithm is always SIGN_ALGORITHMS, whatever
	 * this value is.
	 */
	private static final String SIGN_PARAMETER = "RSA";

	public AlipayHelper(Activity activity) {
		super();
		mActivity = activity;
	}

	/**
	 * @param resultStatus 返回码
	 * @return Result Info.
	 */
	private String getResultInfo(String resultStatus) {

		// 判断resultStatus 为“9000”则代表支付成功
		if (resultStatus.equals("9000")) {
			// 9000 is the only status treated as success; every other listed code maps to a
			// failure message.
			return "操作成功";
		} else {
			if (resultStatus.equals("4000")) {
				return "系统异常";
			} else if (resultStatus.equals("4001")) {
				return "数据格式不正确";
			} else if (resultStatus.equals("4003")) {
				return "支付宝冻结";
			} else if (resultStatus.equals("4004")) {
				return "用户绑定解除";
			} else if (resultStatus.equals("4005")) {
				return "绑定失败";
			} else if (resultStatus.equals("4006")) {
				return "支付失败";
			} else if (resultStatus.equals("4010")) {
				return "重新绑定账户";
			} else if (resultStatus.equals("6000")) {
				return "支付系统正在升级";
			} else if (resultStatus.equals("6001")) {
				return "用户途中取消操作";
			} else if (resultStatus.equals("6002")) {
				return "网络异常";
			}
			// Unlisted codes give an empty string; a null status throws NullPointerException at
			// the first equals call.
			return "";
		}
	}

	/**
	 * create the order info. 创建订单信息
	 *
	 */
	public String createOrderInfo(OrderInfo data) {

		// 签约合作者身份ID
		String strOrderInfo = "partner=" + "\"" + data.partnerId + "\"";

		// Values are inserted without escaping, and this exact text is what gets signed, so
		// changing field order or quoting changes the signature.
		strOrderInfo += "&";
		strOrderInfo += "service=\"mobile.securitypay.pay\"";

		// 签约卖家支付宝账号
		strOrderInfo += "&";
		strOrderInfo += "seller_id=" + "\"" + data.sellId + "\"";

		// 商户网站唯一订单号
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=\"" + data.id + "\"";

		// 商品名称
		strOrderInfo += "&";
		strOrderInfo += "subject=\"" + data.subject + "\"";


		// 商品详情
		strOrderInfo += "&";
		strOrderInfo += "body=\"" + data.content + "\"";

		// 商品金额
		strOrderInfo += "&";
		strOrderInfo += "total_fee=\"" + data.price + "\"";

		strOrderInfo += "&";
		strOrderInfo += "payment_type=\"1\"";

		strOrderInfo += "&";
		strOrderInfo += "notify_url=\"" + data.notify_url + "\"";

		strOrderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		strOrderInfo += "&it_b_pay=\"30m\"";
		strOrderInfo += "&show_url=\"m.alipay.com\"";

		// 对订单做RSA 签名
		String signType = SIGN_PARAMETER;
		// The signature covers everything appended so far; sign and sign_type are added afterwards
		// and are not part of the signed content.
		String strsign = sign(signType, strOrderInfo, data.privatekey);

		WinLog.t("sign:", strsign);
		// If sign() returned null, encode throws NullPointerException, which this catch does not
		// handle; in pay() it reaches the outer catch and the toast.
		try {
			// 仅需对sign 做URL编码
			strsign = URLEncoder.encode(strsign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			WinLog.e(e);
		}

		// Base64 output can contain '+', '/' and '=', which is why the signature is URL-encoded
		// before it is placed in the query-style string.
		strOrderInfo += "&sign=" + "\"" + strsign + "\"&"
			+ "sign_type=\"RSA\"";
		WinLog.t("orderInfo:", strOrderInfo);

		return strOrderInfo;
	}

	private String sign(String signType, String content, String privateKey) {
		try {
			// privateKey must be Base64 of a PKCS#8-encoded key.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(signType);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			byte[] signed = signature.sign();
			return Base64.encode(signed);
		} catch (Exception e) {
			WinLog.e(e);
		}
		return null;
	}

	/**
	 * pay. 开始支付。
	 *
	 * @param data
	 * @param listener
	 */
	public void pay(OrderInfo data, final Result4Pay listener) {
		try {
			// Built on the calling thread, so an order failure shows the toast and never calls the
			// listener.
			final String orderInfo = createOrderInfo(data);
			WinLog.t("order : " + orderInfo);
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Loaded by name, so a missing SDK surfaces as ClassNotFoundException
						// rather than a link error.
						Class<?> cls = Class.forName("com.alipay.sdk.app.PayTask");
						Constructor<?> con = cls.getConstructor(Activity.class);
						Object o = con.newInstance(mActivity);
						Method aliPayMethod = cls.getMethod("pay", String.class);
						String result = (String)aliPayMethod.invoke(o, orderInfo);
						AlipayResult alipayResult = new AlipayResult(result);
						// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
						String resultStatus = alipayResult.resultStatus;

						// Runs on the worker thread, not the UI thread, so a listener that updates
						// views must switch threads itself.
						listener.onResultPay(resultStatus);
					} catch (ClassNotFoundException e) {
						WinLog.e(e);
						// Every reflection failure reports "4000", which getResultInfo maps to the
						// system-error message.
						listener.onResultPay("4000"); // 没有支付宝SDK: 无法支付
					} catch (NoSuchMethodException e) {
						WinLog.e(e);
						listener.onResultPay("4000");
					} catch (InstantiationException e) {
						WinLog.e(e);
						listener.onResultPay("4000");
					} catch (IllegalAccessException e) {
						WinLog.e(e);
						listener.onResultPay("4000");
					} catch (IllegalArgumentException e) {
						WinLog.e(e);
						listener.onResultPay("4000");
					} catch (InvocationTargetException e) {
						WinLog.e(e);
						listener.onResultPay("4000");
					}

				}
			};
			// A new thread is started for each pay call.
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			WinToast.show(mActivity, "远程呼叫错误.");
			WinLog.e(e);
		}
	}

	public String resultOrderNumber(){
		// Gives a 32-character lowercase hex string, since the hyphens of the UUID are removed.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
}
