/*
 * Drives a challenge screen whose background image reflects the user's current round and whose
 * three controls open child resources of the screen's resource object. onCreate inflates and sizes
 * the layout. onResume either asks the server for the round through WinProtocol481 or reuses the
 * cached index. getQuesListener turns the reply into an index into layers. onClick sends users who
 * are not logged in to the login screen, except for the introduction button.
 */
package net.zenvotro.wincrm.frame.common.fcactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p4xx.WinProtocol481;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战Activity
 * 
 *
 */
public class FCChallengeActivity extends ResourceDownloaderBaseFVViewv implements View.OnClickListener {

	private Activity mActivity;
	private ImageView start_img;
	private View view;
	private RelativeLayout dao_rlayout;
	
	/**
	 * Six background drawables, one per round, indexed by curren_layer.
	 */
	private static int[] layers = {R.drawable.wincrm_bg_cmmn_student_layer_0, R.drawable.wincrm_bg_cmmn_student_layer_1, R.drawable.wincrm_bg_cmmn_student_layer_2,
		R.drawable.wincrm_bg_cmmn_student_layer_3, R.drawable.wincrm_bg_cmmn_student_layer_4, R.drawable.wincrm_bg_cmmn_student_layer_5};
	/**
	 * Static, so every instance shares it; 0 means no round has been applied yet, so onResume
	 * requests it again, while any other value is reused without a request.
	 */
	public static int curren_layer = 0;
	
	private static final String TAG = FCChallengeActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		mActivity = activity;
		// Inflated without a parent; getLayoutView returns this view, so it must exist before the
		// host asks for it.
		view = mInflater.inflate(R.layout.wincrm_acvt_comm_stu_zhan, null);
		mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
		
		view.findViewById(R.id.action_introduce_btn).setOnClickListener(this);
		view.findViewById(R.id.ranking_btn).setOnClickListener(this);
		
		start_img = (ImageView) view.findViewById(R.id.start_img);
		dao_rlayout = (RelativeLayout) view.findViewById(R.id.dao_rlayout);
		ViewGroup.LayoutParams params = start_img.getLayoutParams();
		// The start image is a square whose side is two fifths of the screen width, e.g. a 1080 px
		// width gives 432 px; the bottom padding set below is a quarter of the width, 270 px.
		params.width = getScreenWidth()*2/5;
        params.height = getScreenWidth()*2/5;
        start_img.setLayoutParams(params);
        view.findViewById(R.id.dao_layout).setPadding(0, 0, 0, getScreenWidth()/4);
		start_img.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The round is requested only while the cached index is 0; a user who is not logged in
		// gets no request and keeps the layout's default background.
		if (curren_layer == 0) {
			if(WinUserManager.getUserManager(mActivity).isLogin()){
				showProgressDialog();
				String custId = WinUserManager.getUserManager(mActivity).getUserInfo().getId();
				WinProtocol481 protocol481 = new WinProtocol481(mActivity, "getRound", custId, null);
				protocol481.sendRequest(true);
				
				// The listener is attached after sendRequest and applies the reply on the main
				// thread.
				protocol481.setCallback(new getQuesListener() );
			}
		} else {
			dao_rlayout.setBackgroundResource(layers[curren_layer]);
		}
		
	}
	
	/**
     * 获取轮次回调
     * 
     *
     */
	class getQuesListener implements WinProtocolBase.onResultCallback {

		@Override
		public void onProtocolResult(int actionId, final Response response, String id) {
			// Result of the "getRound" request; an error response only hides the progress dialog.
			hideProgressDialog();
			if (response.mError != 0) {
				return;
			}

			// setBackgroundResource is a view call, so it is posted to the main thread; JSON or
			// index errors are only logged.
			UtilsThread.runOnMainThread( new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jobj = new JSONObject(response.mContent);
						if (jobj.has("round")) {
							curren_layer = jobj.getInt("round");
							// Turns the round into a zero-based index in 0..5: capped at
							// layers.length (6), reduced by one, then floored at 0, so round 3
							// gives 2, round 9 gives 5, and round 0 or a negative round gives 0.
							curren_layer = curren_layer<layers.length?curren_layer:layers.length;
							curren_layer--;
							curren_layer = curren_layer>=0?curren_layer:0;
							dao_rlayout.setBackgroundResource(layers[curren_layer]);
						}
					} catch (Exception e) {
						WinLog.e(e);
					}
				}
			});
		}
	}
	
	@Override
	public View getLayoutView() {
		return view;
	}

	@Override
	public void updateCurrentView() {
		
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
	}

	@Override
	public void onClick(View v) {
		// Every control but the introduction button needs a logged-in user; otherwise the login
		// screen opens and the click goes no further.
		if (!WinUserManager.getUserManager(mActivity).isLogin() && v.getId() != R.id.action_introduce_btn) {
			Intent intent = new Intent(mActivity, FC_2132_Login.class);
			NaviEngine.doJumpForward(mActivity, intent);
			return ;
		}
		
		int viewId = v.getId();
		if (viewId == R.id.start_img) {
			ResourceObject ro;
			try {
				// Children 0, 1 and 2 of mResObj back the start image, introduction button and
				// ranking button; a child missing from the database or bad JSON is only logged and
				// nothing opens.
				ro = ResourceObject.get(mResObj.getChild(0));
				NaviEngine start_engine = new NaviEngine(mResObj, ro, mActivity);
				start_engine.doAction();
			} catch (TreeCodeRecord.NotExistInDBException e) {
				WinLog.e(e);
			} catch (JSONException e) {
				WinLog.e(e);
			}
		} else if (viewId == R.id.action_introduce_btn) {
			ResourceObject ro1;
			try {
				ro1 = ResourceObject.get(mResObj.getChild(1));
				NaviEngine introduce_engine = new NaviEngine(mResObj, ro1, mActivity);
				introduce_engine.doAction();
			} catch (TreeCodeRecord.NotExistInDBException e) {
				WinLog.e(e);
			} catch (JSONException e) {
				WinLog.e(e);
			}
		} else if (viewId == R.id.ranking_btn) {
			ResourceObject ro2;
			try {
				ro2 = ResourceObject.get(mResObj.getChild(2));
				NaviEngine ranking_engine = new NaviEngine(mResObj, ro2, mActivity);
				ranking_engine.doAction();
			} catch (TreeCodeRecord.NotExistInDBException e) {
				WinLog.e(e);
			} catch (JSONException e) {
				WinLog.e(e);
			}
		}
	}
}
