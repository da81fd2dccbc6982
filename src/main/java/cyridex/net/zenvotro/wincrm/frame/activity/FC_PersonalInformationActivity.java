/*
 * Form where the user completes leader, trainer, contact and address. onCreate sends a 134 request
 * behind a progress dialog and prefills each field the response has a non-empty value for. Confirm
 * runs updateUserInfo, which requires all four trimmed inputs to be non-empty, copies the ones
 * that differ into the user manager's WinUserInfo and sends an update only if at least one
 * changed. UpdateUserinfoListener then stores the user info locally, rebroadcasts star and score
 * data from the first "customer" record, and finally broadcasts BA_UPDATE_COMPLETE with the tree
 * code. Both requests share one progress dialog through showPrgDlg and hidePrgDlg.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.p1xx.WinProtocol134;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

import cyridex.net.zenvotro.wincrm.R;

/**
 * 完善个人信息
 */
public class FC_PersonalInformationActivity extends
		ResourceDownloaderBaseActivity {
	private final static String TAG = FC_PersonalInformationActivity.class
			.getSimpleName();
	
	/**
	 * Created when the activity is constructed on the main thread, so tasks posted from the 134
	 * callback run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	// 直接领导名称输入框
	private EditText mLeader;

	// 训练专员名称输入框
	private EditText mTrainer;

	// 联系方式输入框
	private EditText mPhone;

	// 工作地址输入框
	private EditText mAddress;

	/**
	 * These four hold the trimmed inputs captured by updateUserInfo on each confirm.
	 */
	private String mLeaderStr;

	private String mTrainerStr;

	private String mPhoneStr;

	private String mAddressStr;

	private TextView mConfirm;

	// titlebar
	private TitleBarView mTitleBarView;
	/**
	 * Static, but reassigned from the current context in every onCreate.
	 */
	private static WinUserManager mUserMgr;

	// 更新用户信息监听
	private UpdateUserinfoListener mUpdateUserInfoListener;
	
	// 显示进度条
	private WinCrmProgressDialog mPrgDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 没有actionbar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_personal_information_layout);
		mUserMgr = WinUserManager.getUserManager(this);
		mUpdateUserInfoListener = new UpdateUserinfoListener();
		initView();
		request134();
	}

	@Override
	public void updateCurrentView() {

	}

	public void initView() {
		// titlebar
		initTitleBar();
		mLeader = (EditText) findViewById(R.id.leader);
		mTrainer = (EditText) findViewById(R.id.trainer);
		mPhone = (EditText) findViewById(R.id.phone);
		mAddress = (EditText) findViewById(R.id.address);
		mConfirm = (TextView) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
	}

	public void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(getString(R.string.complete_personal_information));

		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(FC_PersonalInformationActivity.this);	
			}
		};
		mTitleBarView.setBackListener(backListener);
	}

	@Override
	protected void onResourceDownloadSuccess() {

	}

	private void request134() {
		// The dialog goes up before the request and is hidden first thing in the callback,
		// whatever the result.
		showPrgDlg(getString(R.string.start_activity_waiting));
		WinProtocol134 w134 = new WinProtocol134(getApplicationContext(),
				AccountHelper.getInstance(this).getBaid(null));

		w134.setCallback(new WinProtocolBase.onResultCallback() {
			@Override
			public void onProtocolResult(int type, Response resp, String message) {
				hidePrgDlg();
				if (resp.mError == 0) {
					final BainfoModel bf = new BainfoModel(resp.mContent,
							FC_PersonalInformationActivity.this);
					Runnable task = new Runnable() {

						@Override
						public void run() {
							// Empty server values do not overwrite the fields, so any text already
							// typed stays.
							if (!TextUtils.isEmpty(bf.getSuperior())) {
								mLeader.setText(bf.getSuperior());
							}
							if (!TextUtils.isEmpty(bf.getTrainer())) {
								mTrainer.setText(bf.getTrainer());
							}
							if (!TextUtils.isEmpty(bf.getContact())) {
								mPhone.setText(bf.getContact());
							}
							if (!TextUtils.isEmpty(bf.getAddress())) {
								mAddress.setText(bf.getAddress());
							}
							// All four fields are made visible after any successful response, even
							// when none of the values were present.
							mLeader.setVisibility(View.VISIBLE);
							mTrainer.setVisibility(View.VISIBLE);
							mPhone.setVisibility(View.VISIBLE);
							mAddress.setVisibility(View.VISIBLE);
						}
					};
					mHandler.post(task);
				}
			}
		});
		w134.sendRequest(true);
	}

	// 完善个人资料以后更新个人资料
	private void updateUserInfo() {
		boolean isUpdate = false;
		WinUserInfo uinfo = mUserMgr.getUserInfo();
		BaUserInfo baUserInfo = mUserMgr.getBaUserInfo();

		mLeaderStr = mLeader.getText().toString().trim();
		mTrainerStr = mTrainer.getText().toString().trim();
		mPhoneStr = mPhone.getText().toString().trim();
		mAddressStr = mAddress.getText().toString().trim();
		// The id, and any field accepted before a later empty field causes an early return, stay
		// written into the manager's object even when no update is sent.
		uinfo.setId(baUserInfo.getBaid());

		// Example: input "  " trims to "", so the input_leader_name dialog shows and nothing after
		// this check runs.
		if (mLeaderStr == null || mLeaderStr.equals("")) {
			WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
			wdp.msgTxt = getString(R.string.input_leader_name);
			WinDialogHelper.showMessageDialog(this, wdp);
			return;

		} else {
			// Change detection: a stored superior "A" with input "A" leaves isUpdate untouched; a
			// null stored value or "B" marks a change.
			if (uinfo.getSuperior() == null
					|| !uinfo.getSuperior().equals(mLeaderStr)) {
				uinfo.setSuperior(mLeaderStr);
				isUpdate = true;
			}
		}

		if (mTrainerStr == null || mTrainerStr.equals("")) {
			WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
			wdp.msgTxt = getString(R.string.input_trainer_name);
			WinDialogHelper.showMessageDialog(this, wdp);
			return;
		} else {
			if (uinfo.getTrainer() == null
					|| !uinfo.getTrainer().equals(mTrainerStr)) {
				uinfo.setTrainer(mTrainerStr);
				isUpdate = true;
			}
		}

		if (mPhoneStr == null || mPhoneStr.equals("")) {
			WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
			wdp.msgTxt = getString(R.string.input_contact);
			WinDialogHelper.showMessageDialog(this, wdp);
			return;
		} else {
			if (uinfo.getContact() == null
					|| !uinfo.getContact().equals(mPhoneStr)) {
				uinfo.setContact(mPhoneStr);
				isUpdate = true;
			}
		}

		if (mAddressStr == null || mAddressStr.equals("")) {
			WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
			wdp.msgTxt = getString(R.string.input_address);
			WinDialogHelper.showMessageDialog(this, wdp);
			return;
		} else {
			if (uinfo.getAddress() == null
					|| !uinfo.getAddress().equals(mAddressStr)) {
				uinfo.setAddress(mAddressStr);
				isUpdate = true;
			}
		}
		
		// isUpdate is true when at least one of the four fields differs from the stored user info.
		if(isUpdate){
			showPrgDlg(getString(R.string.start_activity_waiting));
			// A fresh WinUserInfo is built from uinfo's JSON and its head pic set to "" before
			// serializing, so the update carries an empty head pic and uinfo keeps its own.
			WinUserInfo userinfo = WinUserInfo.getInstance(this,WinUserInfo.toJSON(uinfo).toString());
			userinfo.setHeadPic("");
			mUserMgr.updateUserInfo(WinUserInfo.toJSON(userinfo), null, null,mUpdateUserInfoListener);
		}else {
			// With no changes, no request is sent and no dialog is shown, only the toast.
			WinLog.t("not any change!! so do nothing");
			WinToast.show(this,getString(R.string.member_info_no_update));
		}
	}
	
	public class UpdateUserinfoListener implements IRequestListener {
		@Override
		public void onUserRequestResult(Response response, String errorInfo,
				Object obj) {
			// Hidden before parsing, so the dialog goes away even if parsing throws.
			hidePrgDlg();
			// Any exception, such as a missing key or an element that is not a JSONObject, is
			// logged and stops the remaining broadcasts.
			try {
				if (response.mError == 0) {
					// Expects a "customer" key whose string value is a JSON array. The local store
					// below writes the manager's current user info, which already holds the fields
					// edited in updateUserInfo.
					JSONObject resultJson = new JSONObject(response.mContent);
					JSONArray array = new JSONArray(
							resultJson.getString("customer"));

					//用于本地数据同步
					UserMgrUtils.storeUserInfoDirect(
							FC_PersonalInformationActivity.this,
							WinUserInfo.toJSON(
									WinUserManager.getUserManager(
											FC_PersonalInformationActivity.this)
											.getUserInfo()).toString());
					
					// Only the first customer record is used. An empty array skips both
					// broadcasts, but BA_UPDATE_COMPLETE is still sent.
					if (array.length() > 0) {
						// ********************************广播动态星级变化***********************************************//
						Intent intent = new Intent();
						intent.setAction("cyridex.net.zenvotro.action.BA_ANIMATION");
						BaUserInfo bainfo = BaUserInfo.parseData(((JSONObject) array
								.get(0)).toString());
						intent.putExtra("ba_animation", bainfo);
						sendBroadcast(intent);

						// 广播积分更新
						Intent intent2 = new Intent();
						intent2.setAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
						Bundle bundle = new Bundle();
						
						// Each of the six keys is read with getString, so a missing key throws
						// after BA_ANIMATION has gone out and before BA_UPDATE_SCORE and
						// BA_UPDATE_COMPLETE are sent.
						JSONObject jsonObject = (JSONObject) array.get(0);
						bundle.putString("useScore", jsonObject.getString("useScore"));
						bundle.putString("allScore", jsonObject.getString("allScore"));
						bundle.putString("ration", jsonObject.getString("ration"));
						bundle.putString("rank", jsonObject.getString("rank"));
						bundle.putString("level", jsonObject.getString("level"));
						bundle.putString("star", jsonObject.getString("star"));
						
						intent2.putExtras(bundle);

						sendBroadcast(intent2);
					}

					// 发送完成资料信息的广播
					Intent it = new Intent();
					// Sent last, only when mError is 0 and nothing above threw.
					it.setAction("cyridex.net.zenvotro.action.BA_UPDATE_COMPLETE");
					it.putExtra("treecode",
							mTreeCode);
					sendBroadcast(it);
				}
			} catch (Exception e) {
				WinLog.e(e);
			}
		}
	}
	
	/**
	 * 隐藏进度条对话框
	 */
	private void hidePrgDlg() {
		// Does nothing if the dialog was never created or is already closed.
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
		}
	}

	/**
	 * 显示进度条对话框
	 */
	private void showPrgDlg(String msg) {
		// The dialog is created once with the first message; later calls reuse it and do not apply
		// the new msg.
		if (mPrgDialog == null) {
			mPrgDialog = new WinCrmProgressDialog(this, "", msg);
		}
		if (!mPrgDialog.isShowing()) {
			mPrgDialog.show();
		}
	}

}
