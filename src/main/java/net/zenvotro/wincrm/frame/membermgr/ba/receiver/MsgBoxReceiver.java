/*
 * Refreshes message box and article counts each time its broadcast arrives. While the static
 * isNeedDeal flag is true, it sends protocol 370 in message box mode with the current user's
 * mobile number. Unless sIsOnlySend370 is set, it also sends protocol 186, whose callback reads
 * category counts from the response's "jmap" object. Each count is compared with the value saved
 * in the "ArticleRecodes" preferences and then saved. If any count differs, one local
 * "NEW_ARTICLE" broadcast is sent so in-process listeners can show a new-article hint.
 */
package net.zenvotro.wincrm.frame.membermgr.ba.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.component.protocol.p1xx.WinProtocol186;
import net.zenvotro.component.protocol.p3xx.WinProtocol370;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.WinCRMApp;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxReceiver extends BroadcastReceiver{

	private UtilsSharedPreference mSharePreferenceUtil;
	public static boolean sIsOnlySend370 = false;
	public static boolean isNeedDeal = true;
	public static final boolean ISSTARTHEARTSER = true;
	// 半个小时
	public static final long RECYLE_TIME = 60 * 60 * 1000 / 2;
	private String mCharmNum;
	private String mBeautyNum;
	private String mFashionNum;
	private String mSpicyNum;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isNeedDeal) {
			// Stays empty when no user info is available, and is sent as is.
			String mobilenum = "";
			WinUserInfo usr = WinUserManager.getUserManager(context)
					.getUserInfo();
			if (usr != null) {
				mobilenum = usr.getMobileNum();
			}
			WinProtocol370 wp370 = new WinProtocol370(
					WinCRMApp.getApplication(), null, null, 1, 1, mobilenum);
			wp370.setIsMsgBox(true);
			wp370.sendRequest(true);
			if (!sIsOnlySend370) {
				// Created only on this path; the callback below reads and writes it later.
				mSharePreferenceUtil = new UtilsSharedPreference(context,
						"ArticleRecodes");
				WinProtocol186 winProtocol186 = new WinProtocol186(
						WinCRMApp.getApplication());
				// 注册接收到后的监听
				winProtocol186.setCallback(new WinProtocolBase.onResultCallback() {

					@Override
					public void onProtocolResult(int type, Response resp, String aPid) {
						// 当code为0时解析返回内容
						if (resp.mError == 0) {
							try { 
								JSONObject jobj = new JSONObject(resp.mContent);
								boolean showArticleTip = false;
								// Keys "2" to "5" hold the charm, beauty, fashion and spicy
								// counts; absent or null keys are skipped.
								if (!jobj.isNull("jmap")) {
									JSONObject jobj_jmap = jobj.getJSONObject("jmap");
									//保存数据到SharePreference 首先判断不为空，然后取出数据，进行比较，赋值
									if (!jobj_jmap.isNull("2")) {
										mCharmNum = jobj_jmap.getString("2");
										// On first run the stored value is null, so any count
										// triggers the tip. Example: stored "12", received "13"
										// gives true; after the write, a second "13" gives no tip.
										if (!mCharmNum.equals(mSharePreferenceUtil.getStringValue("charmNum", null))) {
											showArticleTip = true;
										}
										// Saved whether changed or not, so the next response is
										// compared with this one.
										mSharePreferenceUtil.writeStringValue("charmNum", mCharmNum);
									}
									if (!jobj_jmap.isNull("3")) {
										mBeautyNum = jobj_jmap.getString("3");
										if (!mBeautyNum.equals(mSharePreferenceUtil.getStringValue("beautyNum", null))) {
											showArticleTip = true;
										}
										mSharePreferenceUtil.writeStringValue("beautyNum", mBeautyNum);
									}
									if (!jobj_jmap.isNull("4")) {
										mFashionNum = jobj_jmap.getString("4");
										if (!mFashionNum.equals(mSharePreferenceUtil.getStringValue("fashionNum", null))) {
											showArticleTip = true;
										}
										mSharePreferenceUtil.writeStringValue("fashionNum", mFashionNum);
									}
									if (!jobj_jmap.isNull("5")) {
										mSpicyNum = jobj_jmap.getString("5");
										if (!mSpicyNum.equals(mSharePreferenceUtil.getStringValue("spicyNum", null))) {
											showArticleTip = true;
										}
										mSharePreferenceUtil.writeStringValue("spicyNum", mSpicyNum);
									}
									// Only one broadcast is sent, however many counts changed.
									if (showArticleTip) {
										//发送新文章广播
										Intent itent = new Intent("NEW_ARTICLE");
										itent.putExtra("NEW_ARTICLE", true);
										LocalBroadcastManager.getInstance(context).sendBroadcast(itent);
									}
								}
							} catch (JSONException e) {
								// A failure midway leaves counts already written saved and sends
								// no broadcast.
								WinLog.e(e);
							}
						}
					}
				});
				winProtocol186.sendRequest(true);
			}
		}
	}
}
