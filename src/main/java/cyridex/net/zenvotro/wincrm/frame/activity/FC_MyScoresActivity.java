/*
 * Shows the user's score page. Each onResume sends a 134 request for the account's baid under the
 * "FC_BAMyScore" id. On success it posts a UI task that fills the used and total scores, the
 * ratio-and-rank text, the level frame and the avatar, then rebroadcasts the parsed BaUserInfo as
 * BA_ANIMATION. Between requests, a receiver registered in onCreate and unregistered in onDestroy
 * refreshes the three score texts from BA_UPDATE_SCORE extras. The dial is built on the first
 * layout pass, once the rank text's position and the container's height are known, and a tap on it
 * jumps to the resource child at the tapped index.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.p1xx.WinProtocol134;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsBitmap;

import cyridex.net.zenvotro.wincrm.R;
import cyridex.net.zenvotro.wincrm.frame.view.DialImageView;
import cyridex.net.zenvotro.wincrm.util.Utils;

/**
 * 我的积分界面
 */
public class FC_MyScoresActivity extends ResourceDownloaderBaseActivity {

	private static final String TAG = FC_MyScoresActivity.class.getSimpleName();
	
	// titlebar
	private TitleBarView mTitleBarView;
	// 头像
	private ImageView mHeadImg;
	//四类头像
	private ImageView mHeadImgAround;
	// BA仪表盘
	private DialImageView mDialImageView;
	// 已使用的积分
	private TextView mUseScores;
	// 总积分
	private TextView mTotalScores;
	// 占比和排名
	private TextView mRankDesc;
	
	private ProgressDialog mProgressDialog;
	
	private DialImageView.OnClickInDialImageView mOnClickInDialImageView;
	
	//积分动态改变的广播接收者
	private UpdateScoreBroadcastReceiver mUpdateScoreBroadcastReceiver;
	
	ImageLoadingListener mImageLoadingListener;
	//id号
	private static final String FC_BA_MY_SCORE="FC_BAMyScore";
	//容器view
	private RelativeLayout mMyScoresContainer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 没有actionbar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_my_scores_layout);
		// Built before initView because the layout callback set up there hands this listener to
		// the dial. The index comes from the dial's touch handling and selects which child of
		// mResObj to navigate to.
		mOnClickInDialImageView = new DialImageView.OnClickInDialImageView() {
			
			@Override
			public void onClick(int index) {
				NaviTreecodeJump mTreecodeJump =new NaviTreecodeJump(FC_MyScoresActivity.this);
				mTreecodeJump.doJump(mResObj.getChild(index));
			}
		};
		initView();
		mUpdateScoreBroadcastReceiver=new UpdateScoreBroadcastReceiver();
		//注册一个接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
		//注册这个广播动作
		this.registerReceiver(mUpdateScoreBroadcastReceiver, filter);
		
		// Only completion does anything; a failed or cancelled load leaves whatever avatar is
		// already shown.
		mImageLoadingListener = new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The network avatar gets the same rounded-corner treatment as the default avatar
				// in request134, so both paths look alike.
				mHeadImg.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		};
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//发送一个134请求
		request134();
	}
	@Override
	public void updateCurrentView() {
		
	}

	public void initView() {
		// titlebar
		initTitleBar();	
		
		mMyScoresContainer=(RelativeLayout) findViewById(R.id.myscorescontainer);
		// 头像
		mHeadImg = (ImageView) findViewById(R.id.headImg);
		//四类头像
		mHeadImgAround = (ImageView) findViewById(R.id.headImgAround);
		// 已使用的积分
		mUseScores = (TextView) findViewById(R.id.use_scores);
		// 总积分
		mTotalScores = (TextView) findViewById(R.id.total_scores);
		// 占比和排名
		mRankDesc = (TextView) findViewById(R.id.rank_desc);
		
		//计算出rank desc的位置，从而确定仪表盘的位置
		ViewTreeObserver vto = mRankDesc.getViewTreeObserver();
		// This callback runs on every layout pass of the tree; the null check below means the dial
		// is created and added only on the first pass, after getBottom and getHeight hold real
		// values.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//如果仪表盘为null
				if(mDialImageView==null){			
					//新建一个仪表盘
					mDialImageView = new DialImageView(FC_MyScoresActivity.this,null);
					mDialImageView.setImageResource(R.drawable.dial);
					mDialImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Worked example with a 1080 px screen width: the dial needs 0.933*1080 ≈ 1008
					// px below the rank text. If rankBottom+1008 is less than the container
					// height, the dial is pinned to the bottom; otherwise it sits below rank_desc
					// with a 10 px top margin. Both cases set a left margin of -378 (0.35*1080)
					// and a bottom margin of -432 (0.40*1080), so the dial hangs past the
					// container's left and bottom edges.
					android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
					//rank desc下方空间足够放下仪表盘时，贴底放置
					if((mRankDesc.getBottom()+0.933*Utils.getScreenWidth(FC_MyScoresActivity.this))<mMyScoresContainer.getHeight()){
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.setMargins((int)(-1*0.35*Utils.getScreenWidth(FC_MyScoresActivity.this)), 0, 0, (int)(-1*0.40*Utils.getScreenWidth(FC_MyScoresActivity.this)));
					}else{
						//否则放在rank desc下方
						lp.addRule(RelativeLayout.BELOW, R.id.rank_desc);
						lp.setMargins((int)(-1*0.35*Utils.getScreenWidth(FC_MyScoresActivity.this)), 10, 0, (int)(-1*0.40*Utils.getScreenWidth(FC_MyScoresActivity.this)));
					}
		
					// Adding a view here triggers another layout pass and so another
					// onGlobalLayout call, which the null check above turns into a no-op.
					mMyScoresContainer.addView(mDialImageView, lp);
					//设置监听，根据手抬起的位置，获取该角度下界面的index
					mDialImageView.setOnClickInDialImageView(mOnClickInDialImageView);
				}
			}
		});	
	}

	public void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(getString(R.string.my_score));
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		//取消注册这个接收者
		this.unregisterReceiver(mUpdateScoreBroadcastReceiver);
	}
	
	/**
	 * Reads the useScore, allScore, ration and rank extras that FC_PersonalInformationActivity
	 * puts into its BA_UPDATE_SCORE broadcast. It updates only the texts; the level frame and
	 * avatar wait for the next 134 response.
	 */
	public class UpdateScoreBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			
			mUseScores.setText(bundle.getString("useScore"));
			mTotalScores.setText(bundle.getString("allScore"));
			mRankDesc.setText(getString(R.string.ration_rank,bundle.getString("ration"),bundle.getString("rank")));
		}
		
	}
	
	@Override
	protected void onResourceDownloadSuccess() {
		
	}
	
	/**
	 * Runs on every onResume, so returning to this screen always refetches the scores instead of
	 * relying only on broadcasts.
	 */
	private void request134(){
		WinProtocol134 w134 = new WinProtocol134(
				getApplicationContext(),
				AccountHelper.getInstance(this).getBaid(null),FC_BA_MY_SCORE);
		
		w134.setCallback(new WinProtocolBase.onResultCallback() {
			
			@Override
			public void onProtocolResult(int type, Response resp, String message) {
				// Any non-zero error leaves the screen unchanged and sends no broadcast.
				if (resp.mError == 0) {
					final BainfoModel bf = new BainfoModel(resp.mContent,FC_MyScoresActivity.this);
					// View changes are wrapped in a task posted to mUpdateHandler, while the model
					// is parsed and the broadcast sent directly in the callback.
					Runnable task = new Runnable() {				
						@Override
						public void run() {
							mUseScores.setText(bf.getUseScore());
							mTotalScores.setText(bf.getAllScore());
							mRankDesc.setText(getString(R.string.ration_rank, bf.getRation(), bf.getRank()));
							
							//设置4类头像
							if("0".equals(bf.getLevel())){
								// Levels "0" through "3" pick one of four frames; any other value
								// keeps whichever frame is currently shown.
								mHeadImgAround.setImageResource(R.drawable.beauty_consultant);
							}else if("1".equals(bf.getLevel())){
								mHeadImgAround.setImageResource(R.drawable.beauty_woman);
							}else if("2".equals(bf.getLevel())){
								mHeadImgAround.setImageResource(R.drawable.beauty_expert);
							}else if("3".equals(bf.getLevel())){
								mHeadImgAround.setImageResource(R.drawable.beauty_master);
							}
							//没有头像地址时使用默认头像，否则加载网络头像
							if(TextUtils.isEmpty(bf.getmPhotourl())){
								Bitmap bt =BitmapFactory.decodeResource(getResources(), R.drawable.component_img_mmbr_avatar_user);
								mHeadImg.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(bt));
							}else {
								ImageLoader.getInstance().loadImage(bf.getmPhotourl(), mImageLoadingListener);
							}
						}
					};
					mUpdateHandler.post(task);
					
					//********************************广播动态星级变化***********************************************//
					BaUserInfo bainfo = BaUserInfo.parseData(resp.mContent); 
					// The broadcast carries a BaUserInfo parsed from the same response content. It
					// is sent right after posting the UI task, so receivers may get it before this
					// screen has redrawn.
					Intent intent=new Intent();
					intent.setAction("cyridex.net.zenvotro.action.BA_ANIMATION");
					intent.putExtra("ba_animation", bainfo);
					sendBroadcast(intent);
				}
			}
		});
		w134.sendRequest(true);
	}
}
