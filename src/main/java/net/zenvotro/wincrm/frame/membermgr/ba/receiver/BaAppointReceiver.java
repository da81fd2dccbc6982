/*
 * Turns a pushed appointment message into an on-screen dialog. The JSON carried in the "key.msg"
 * extra is parsed first by dealContent, which copies name, time and content from its "extras"
 * object into the three fields. onReceive then, only for the member preorder action, inflates the
 * dialog layout, shows it as a system dialog and fills its text views from those fields, so
 * parsing must come before filling.
 */
package net.zenvotro.wincrm.frame.membermgr.ba.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;

import org.json.JSONException;
import org.json.JSONObject;

public class BaAppointReceiver extends BroadcastReceiver {
	private static final String TAG = BaAppointReceiver.class.getSimpleName();
	private String mName;
	private String mTime;
	private String mContent;

	@Override
	public void onReceive(Context context, Intent intent) {
		WinLog.t("BaAppointReceiver ..........");
		WinLog.t("BaAppointReceiver action====" + intent.getAction());
		WinLog.t("BaAppointReceiver content=====" + intent.getStringExtra("key.msg"));
		String action = intent.getAction();
		String jsonContent = intent.getStringExtra("key.msg");
		dealContent(jsonContent);
		// Any other action is only logged and parsed; no dialog is shown.
		if (action.equals("cyridex.net.zenvotro.action.ACTION_MEMBER_PREORDER")) {
			View mView = LayoutInflater.from(WinCRMApp.getApplication()).inflate(
					R.layout.wincrm_wgt_ba_appoint_dialog_layout, null);
			Button button=(Button)mView.findViewById(R.id.button1);
			WinDialogHelper.showSystemDialog(WinCRMApp.getApplication(), mView, button);
			// The dialog is already on screen at this point, so an empty extra still shows it with
			// the layout's default texts.
			if (!TextUtils.isEmpty(jsonContent)) {
				TextView appoint_username = (TextView) mView.findViewById(R.id.appoint_username);
				TextView appoint_time = (TextView) mView.findViewById(R.id.appoint_time);
				TextView appoint_kind = (TextView) mView.findViewById(R.id.appoint_kind);
				appoint_username.setText(mName);
				appoint_time.setText(mTime);
				String title_prefix = WinCRMApp.getApplication().getString(R.string.mmbr_loreal_ba_appoint_title);
				// With prefix "T" and content "C" the view reads "T-C"; a missing "content" key
				// gives "T-".
				appoint_kind.setText(title_prefix +"-"+mContent);
			}

		}	
	} 
	 
	/**
	 * 从推送内容的 "extras" 对象中读取 name、time、content
	 */
	private void dealContent(String content) {
		// A null message leaves the fields unchanged, so no text is overwritten.
		if (content == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(content);
			// optJSONObject yields null when "extras" is absent or is not an object.
			JSONObject extrasJson = json.optJSONObject("extras");
			if (extrasJson == null) {
				return;
			}
			// optString returns an empty string for a missing key, so the views get "" rather than
			// null.
			mName = extrasJson.optString("name");
			mTime = extrasJson.optString("time");			
			mContent = extrasJson.optString("content");
		} catch (JSONException e) {
			// Malformed JSON is only logged; fields set before the failure keep their values.
			WinLog.e(e);
		}
	}

}
