package net.zenvotro.wincrm.frame.membermgr.ba.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.FVBaseView;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.libadapter.winchat.WinPushHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.datamodle.MemberBiz;
import net.zenvotro.component.protocol.p1xx.WinProtocol140;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.common.fv_1w00.RequestController;
import net.zenvotro.wincrm.frame.membermgr.ba.receiver.MsgBoxReceiver;

public class FV_BAInfo extends FVBaseView {
    private static final int ACTIONPHOTOLOADSUCCESS = 1;//头像加载成功
    private static final int ACTIONGETUSERINFO      = 2;//获取用户信息成功

    private Context mContext;
    private View mHeadView;
    private ImageView mPhoto;
    private TextView mName;
    private TextView mCupervisor;
    private TextView mCounter;
    private Bitmap mBitPhoto;
    private ProgressDialog mProDialog;
    private ResourceImageLoader mPhotoLoader;
    private Handler mUpdateHandler;
    private RequestController mRequestController;
    private LayoutInflater mInflater;
    private LinearLayout mLevel;//星级显示
    private int mDefaultint = 0;
    private String mHeadUrl;
    private TextView mEntry_time;//入职时间
    private TextView mMmbrLeve;//会员等级显示
    private UpdateScoreBroadcastReceiver mUpdateScoreBroadcastReceiver;
    private boolean mSetPageIdCalled = false; // setPageId被调用后onViewHide才记录统计
    private WinStatEvent mEvent;
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        this.mContext = activity;
        // Order matters: initCompont creates mInflater for initViews and registers the user-info
        // callback before requestServer asks for data.
        initCompont();
        initViews();
        requestServer();
        // Local broadcast; the bitmap itself travels through TempData under the same key, not in
        // the intent.
        IntentFilter ifr = new IntentFilter("IMG_SETTING_SUCESS");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,ifr);

        mUpdateScoreBroadcastReceiver = new UpdateScoreBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
        // Registered on the context, not locally, and unregistered in onDestroy together with the
        // local receiver and the alarm.
        mContext.registerReceiver(mUpdateScoreBroadcastReceiver, intentFilter);

        // 初始化stat
        mEvent = new WinStatEvent(1);

        // 启动检测未读消息定时器
        MemberBiz.getInstance().repeatAlarm(System.currentTimeMillis() + 10 * 1000, 1800000L, MsgBoxReceiver.class);
    }

    /**
     * desc:
     *   设置交互页面必要的统计信息Id, Tc, Ptc
     */
    private void setPageInfo(String pageId, String tc, String ptc) {
        setPageId(pageId);
        mEvent.setTc(tc);
        mEvent.setPtc(ptc);
    }

    private void setPageId(String pageId) {
        mSetPageIdCalled = true;
        mEvent.setObjId(pageId);
    }

    private void onViewShow() {
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide() {
        mEvent.setEventEndTime(System.currentTimeMillis());
        // View events are recorded only after setPageId has set the page object id.
        if (mSetPageIdCalled) {
            WinStatUtils.AddViewEvent(this.mActivity, mEvent);
        }
    }

    private void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }

    private BroadcastReceiver    mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                if(TextUtils.equals(intent.getAction(), "IMG_SETTING_SUCESS")){
                    final Bitmap bit =(Bitmap)TempData.get("IMG_SETTING_SUCESS");
                    if(bit!=null)
                    {
                        mBitPhoto=bit;
                        UtilsThread.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mPhoto.setImageBitmap(mBitPhoto);
                                // Refreshes mHeadUrl from user info. It is also assigned when
                                // user info loads, so the head click passes the known photo URL.
                                mHeadUrl = WinUserManager.getUserManager(mContext).getUserInfo().getHeadPic();
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     *各组件实例化
     */
    private void initCompont() {
        mPhotoLoader = new ResourceImageLoader(mContext);
        mPhotoLoader.setImageLoaderCallback(callback);
        mRequestController = RequestController.getInstance();
        mRequestController.setOnGetUserResult(ongetuserresult);
        mInflater = LayoutInflater.from(mContext);
        mUpdateHandler = new UpdateHandler(this);
    }

    /**
     *ui实例化
     */
    private void initViews() {
        // Only these two flavors inflate a header. The lookups below assume one of them matched,
        // and mLevel/mMmbrLeve exist only for LoreadBA.
        if(Project.isLoreadBA()){
            mHeadView = mInflater.inflate(R.layout.wincrm_item_mmbr_ba_headview_layout, null);
            mEntry_time = (TextView) mHeadView.findViewById(R.id.ruzhitime);
            mMmbrLeve=(TextView)mHeadView.findViewById(R.id.leve);
            mLevel = (LinearLayout) mHeadView.findViewById(R.id.star);
        }else if(Project.isMaybellineba()){
            mHeadView = mInflater.inflate(R.layout.wincrm_item_mmbr_maybellineba_headview_layout, null);
            mEntry_time = (TextView)mHeadView.findViewById(R.id.entry_time);
        }
        mPhoto = (ImageView) mHeadView.findViewById(R.id.usertouxiang);
        mPhoto.setOnClickListener(mClicklistener);
        mName = (TextView) mHeadView.findViewById(R.id.username);
        mCounter = (TextView) mHeadView.findViewById(R.id.userguitai);
        mCupervisor = (TextView) mHeadView.findViewById(R.id.userzhuguan);
        mHeadView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	               AlertDialog.Builder builder = new AlertDialog.Builder(WinCRMApp.getApplication())
	                .setMessage(R.string.chat_check_quit)
	                .setPositiveButton(R.string.chat_forece_logout_confirm, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        setPageId("FC_Quit_Click");
	                        setPageDesp(mActivity.getString(R.string.ba_statistic_quit_click));

	                        // Uses the account helper's BA id, except CyriDex, which sends
	                        // the logged-in user's id instead.
	                        String baid = AccountHelper.getInstance(WinCRMApp.getApplication()).getBaid(null);
	                        if(Project.isCyriDex()){
	                            baid = WinUserManager.getUserInfo(mActivity).getId();
	                        }
	                        WinProtocol140 w140 = new WinProtocol140(WinCRMApp.getApplication(),
	                                "1",baid);
	                        w140.setCallback(callback140);

	                		if (mProDialog == null)
	            			{
	            				mProDialog = new ProgressDialog(WinCRMApp.getApplication());
	            				mProDialog.setCancelable(true);
	            				mProDialog.setIndeterminate(false);
	            				// Same window type as the confirm dialog, because this progress
	            				// dialog also uses the application context.
	            				mProDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	            			}
	                		mProDialog.show();
	                        w140.sendPostRequest(true);
	                    }
	                }).setNegativeButton(R.string.chat_forece_logout_cancle, null);
	                AlertDialog dialog = builder.create();
	                // The dialog is built on the application context, which has no activity window
	                // token. It needs the system alert window type set before show().
	                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	                dialog.show();
            }
        });
    }

    WinProtocolBase.onResultCallback callback140 = new WinProtocolBase.onResultCallback(){

		@Override
		public void onProtocolResult(int nActionId, Response response,
				String msg) {
            mProDialog.dismiss();

            // Only mError 0 logs out. Any other value keeps the account and shows the quit-failed
            // toast.
            if (response.mError == 0)
            {
            	AccountHelper helper = AccountHelper.getInstance(WinCRMApp.getApplication());
    			helper.removeCurAccount();

    			// Disconnects push, clears the stored contact id, then reconnects, so the next
    			// connection carries no contact id from this account.
    			WinPushHelper.connect(mContext, false);

    			WinPushHelper.clearContactId(mContext);
                WinPushHelper.connect(mContext, true);

                MainTabActivity tab = (MainTabActivity)MainTabActivity.getMainTabActivity();
                if (tab != null)
                {
                	tab.getResourceObj();
                	// Drops the cached resources for the main tab's tree code before finishing it,
                	// so the next login reloads them.
                	ResourceObject.clearCache(tab.getResourceObj().getTreeCode());

                    tab.finish();
                }
                // Resets the stored tab index so the next session opens on the first page.
                UtilsSharedPreference.setIntValue(mActivity,"page_index",0);
                
                Intent intent = WinLibInitHelper.getLoginIntent(mActivity, new Bundle());
                NaviEngine.doJumpForwardFinish (mActivity, intent);
            }
            else
            {
            	new ForeTask ()
            	{
					@Override
					public void onFore()
				    {
						WinToast.show (mContext, R.string.chat_quit_fail);
					}
            	}.start();
            }
		}
    };

    /**
     *请求服务器
     */
    private void requestServer() {
        mRequestController.getmOnGetUserResult(mContext);
    }

    private ResourceImageLoader.ImageLoaderCallback                    callback  = new ResourceImageLoader.ImageLoaderCallback() {

        @Override
        public void onLoadJobComplete(int resultcode) {
        }

        @Override
        public void onLoadImageComplete(int result, String imageUri, Bitmap bitmap) {
            Message msg = new Message();
            msg.what = ACTIONPHOTOLOADSUCCESS;
            msg.obj = bitmap;
            mUpdateHandler.sendMessage(msg);
        }
    };
    private RequestController.OnGetUserResult ongetuserresult   = new RequestController.OnGetUserResult() {

        @Override
        public void onGetSuccess(BainfoModel bf) {
            Message msg = new Message();
            msg.obj = bf;
            msg.what = ACTIONGETUSERINFO;
            mUpdateHandler.sendMessage(msg);
        }

        @Override
        public void onGetFailed() {
        }
    };
    /**
     *更新ui
     */
    private void handle(Message msg) {
        switch (msg.what) {
            case ACTIONPHOTOLOADSUCCESS:
                mBitPhoto = (Bitmap) msg.obj;
                mPhoto.setImageBitmap(mBitPhoto);
                break;
            case ACTIONGETUSERINFO:
                BainfoModel bf = (BainfoModel) msg.obj;
                // Missing fields show "---". With several counters only the first name is shown.
                mName.setText(bf.getName() != null ? bf.getName() : "---");
                
                // 多柜台时取第一个
                if (bf.getCounters() != null && bf.getCounters().size() > 0) {
                    mCounter.setText(bf.getCounters().get(0).getCounterName());
                } else {
                    mCounter.setText("---");
                }
                
                mCupervisor.setText(bf.getZhuguan() != null ? bf.getZhuguan() : "---");
                
                try {
                    // Keeps the first 10 characters of the entry time. A shorter string throws,
                    // and the catch below shows "---" instead.
                    mEntry_time.setText(bf.getRuzhishijian() != null ? bf.getRuzhishijian().substring(0, 10) : "---");
                }catch (Exception e) {
                    WinLog.e(e);
                    mEntry_time.setText("---");
                }
                if(Project.isLoreadBA()){
                	// A null level is shown as 0 followed by the level suffix.
                	mMmbrLeve.setText(bf.getLevel() != null ? (bf.getLevel() + mContext.getString(R.string.mmbr_loreal_ba_level_txt)):(0 + mContext.getString(R.string.mmbr_loreal_ba_level_txt)));
                }
                
                String le = bf.getStar();
                final String url = bf.getmPhotourl();
                mHeadUrl = url;

                // Saves the nickname and photo URL to shared storage alongside updating the
                // header.
                WinBaseShared.setShared(mContext,"chat_my_nick", bf.getName());
                WinBaseShared.setShared(mContext,"userpic", url);


                loadByUrl(url);
                if(Project.isLoreadBA()){
                	setXinJi(le);
                }
          
                break;
        }
    }

    private void loadByUrl(String imgurl) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(imgurl);
        // Requests the photo decoded at 100x100. The result comes back through callback as
        // ACTIONPHOTOLOADSUCCESS.
        mPhotoLoader.loadImageByUrl(urls, new ImageSize(100, 100), null);
    }

    /**
     *设置星级
     */
    private void setXinJi(String numStr) {
        mLevel.removeAllViews();
        int num = 0;
        try {
            // Parses as float and truncates, so "3.5" gives 3 full stars. A null or non-numeric
            // value throws, and the fallback mDefaultint (0) draws five empty stars.
            num = (int) Float.parseFloat(numStr);
        } catch (Exception e) {
            WinLog.e(e);
            num = mDefaultint;
        }
        for (int i = 0; i < num; i++) {
            ImageView child = new ImageView(mContext);
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.wincrm_star_full);
            child.setImageBitmap(bm);
            mLevel.addView(child);
        }

        // Pads with empty stars up to 5. If num is above 5 this loop runs zero times and only full
        // stars are shown.
        for (int i = 0; i < 5 - num; i++) {
            ImageView child = new ImageView(mContext);
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.wincrm_star_empty);
            child.setImageBitmap(bm);
            mLevel.addView(child);
        }
    }
    private View.OnClickListener mClicklistener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                setPageId("FC_Head_Click");
                setPageDesp(mActivity.getString(R.string.ba_statistic_header_click));

                // The detail screen is looked up by class name. If it cannot be loaded, the click
                // only logs and stays on this page.
                Class<?> mClass = Class.forName("lorealba.net.zenvotro.wincrm.frame.activity.FC_BA_DetailInfo");
                Intent mIntent = new Intent(mContext, mClass);
                mIntent.putExtra("userpic", mHeadUrl);
                NaviEngine.doJumpForward ((Activity) mContext, mIntent);
            } catch (ClassNotFoundException e) {
                WinLog.e(e);
            }
        }
    };

    /**
     * Holds the view only weakly, so a pending loader or request message does not keep a destroyed
     * view alive. Messages that arrive after the view is collected are dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<FV_BAInfo> mChildView;

        public UpdateHandler(FV_BAInfo childView) {
            mChildView =new WeakReference<FV_BAInfo>(childView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FV_BAInfo acvt = mChildView.get();
            if(acvt != null) {
                acvt.handle(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled on destroy only, since the header ImageView may still draw it until then.
        if (mBitPhoto != null && !mBitPhoto.isRecycled())
            mBitPhoto.recycle();

        MemberBiz.getInstance().removeRepeatAlarm(MsgBoxReceiver.class);
        mContext.unregisterReceiver(mUpdateScoreBroadcastReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    @Override
    public View getLayoutView() {
        return mHeadView;
    }

    @Override
    public void initView() {
    }

    @Override
    public void updateView() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public class UpdateScoreBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            if(Project.isLoreadBA()){
            	mMmbrLeve.setText(bundle.getString("level")+mContext.getString(R.string.mmbr_loreal_ba_level_txt));
            }
            // mLevel is inflated only for the LoreadBA layout, so other flavors skip the star
            // update.
            if(!TextUtils.isEmpty(bundle.getString("star")) && mLevel != null){
                int star;
                try {
                    star = Integer.parseInt(bundle.getString("star"));
                } catch (NumberFormatException e) {
                    WinLog.e(e);
                    return;
                }
                int childNum  = mLevel.getChildCount();
                // Clamps the star count to the stars already drawn. With 5 children, "7" fills all
                // five and "-2" empties all five. Only existing children are recolored, so
                // setXinJi must have built them first.
                star = Math.max(0, Math.min(star, childNum));
                for (int i = 0; i < star; i++) {
                    ImageView imageView = (ImageView) mLevel.getChildAt(i);
                    imageView.setImageResource(R.drawable.wincrm_star_full);
                }
                for(int j = star; j < childNum; j++){
                    ImageView imageView = (ImageView) mLevel.getChildAt(j);
                    imageView.setImageResource(R.drawable.wincrm_star_empty);
                }
            }
        }
    }
}
