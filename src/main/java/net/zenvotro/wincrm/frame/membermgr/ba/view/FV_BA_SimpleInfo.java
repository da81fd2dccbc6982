/*
 * Builds and fills a header view that greets the signed-in user and shows the date, a usable score
 * and a profile photo, picking one of two layouts by the project flavor flags. onCreate wires the
 * parts in order: image loader and request listener, then views, then the user-info request, then
 * two broadcast receivers. Results from the request controller and the image loader are turned
 * into Messages for UpdateHandler, which calls handle() on the thread that ran onCreate. Weak
 * references link the controller's listener to the handler and the handler to this view, so
 * pending callbacks do not keep the view alive. A WinStatEvent records how long the view is shown
 * and which element was clicked; onDestroy unregisters both receivers, recycles the photo and
 * drops queued messages.
 */
package net.zenvotro.wincrm.frame.membermgr.ba.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.FVBaseView;
import net.zenvotro.component.libadapter.winchat.WinPushHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.datamodle.DataCache;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.common.fv_1w00.RequestController;
import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;

/**
 * Header view whose fields are only usable after onCreate; which text fields exist depends on
 * whether Project.isLoreadBA() or Project.isMaybellineba() holds.
 */
public class FV_BA_SimpleInfo extends FVBaseView {

    /**
     * Message code for a photo bitmap delivered by the image loader callback; the bitmap travels
     * in msg.obj.
     */
    private static final int ACTIONPHOTOLOADSUCCESS = 1;

    /**
     * Message code for user info delivered by OnGetUserResultRunnable; the BainfoModel travels in
     * msg.obj.
     */
    private static final int ACTIONGETUSERINFO      = 2;

    /**
     * The hosting activity, set first in onCreate because every later step (loader, inflater,
     * receivers, strings) needs it.
     */
    private Context           mContext;

    private LayoutInflater    mInflater;

    /**
     * Created with the no-argument Handler constructor in initCompont, so it is bound to the
     * looper of the thread running onCreate and handle() runs there.
     */
    private Handler           mUpdateHandler;

    private ResourceImageLoader mPhotoLoader;

    /**
     * Registered on the shared RequestController; it holds the handler only weakly, and the
     * handler holds this view only weakly.
     */
    private RequestController.OnGetUserResult ongetuserresult;

    private RequestController   mRequestController;

    /**
     * Root returned by getLayoutView; assigned only in the isLoreadBA or isMaybellineba branch of
     * initViews.
     */
    private View                mHeadView;

    /**
     * Set only in the isLoreadBA branch, while mDate and mScoreValue are set only in the
     * isMaybellineba branch; each write to them checks the same flag.
     */
    private TextView            mDesc;

    private TextView            mName;

    private TextView            mDate;

    private TextView            mScoreValue;

    /**
     * Bitmap currently shown in mPhoto, replaced by a loaded or newly set photo and recycled in
     * onDestroy.
     */
    private Bitmap              mBitPhoto;

    private ImageView           mPhoto;

    private String              mHeadUrl;

    private UpdateScoreBroadcastReceiver mUpdateScoreBroadcastReceiver;

    private ProgressDialog      mProDialog;

    private WinStatEvent        mEvent;

    /**
     * On success it removes the current account, drops the push connection, clears the stored
     * contact id, reconnects, and then jumps to the login activity, finishing the current one; on
     * error it only shows a failure toast. The dialog is dismissed first in both cases.
     */
    WinProtocolBase.onResultCallback callback140 = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int taskID, Response response,
                String content) {
            // Guarded because the dialog may not have been created.
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            if (response.mError == 0) {
                AccountHelper.getInstance(WinCRMApp.getApplication())
                        .removeCurAccount();
                WinPushHelper.connect(mContext, false);
                WinPushHelper.clearContactId(mContext);
                // The reconnect comes after clearContactId, so it starts without the old contact
                // id.
                WinPushHelper.connect(mContext, true);
                NaviEngine.doJumpForwardFinish(mActivity, new Intent(
                        mActivity, WinbaLoginActivity.class));

            } else {
                new ForeTask() {

                    @Override
                    public void onFore() {
                        WinToast.show(mContext,
                                R.string.chat_quit_fail);
                    }
                }.start();
            }
        }

    };

    /**
     * Set by setPageId; onViewHide records the event only when this is true, so an event with no
     * object id is never submitted.
     */
    private boolean mSetPageIdCalled = false;

    /**
     * Local receiver for a changed photo: the Bitmap is not in the Intent but is read from
     * TempData under the same key as the action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null
                    && TextUtils.equals(intent.getAction(),
                            "IMG_SETTING_SUCESS")) {
                Bitmap bit = (Bitmap) TempData.get("IMG_SETTING_SUCESS");
                // A missing bitmap leaves the current photo and mHeadUrl unchanged.
                if (bit != null) {
                    mBitPhoto = bit;
                    // Posted to the UI handler because ImageView must be changed on the main
                    // thread.
                    UtilsThread.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mPhoto.setImageBitmap(mBitPhoto);
                            // Reread from WinUserManager, which is expected to hold the new photo
                            // URL after the change.
                            mHeadUrl = WinUserManager
                                    .getUserManager(mContext)
                                    .getUserInfo()
                                    .getHeadPic();
                        }
                    });
                }
            }
        }
    };

    /**
     * Order matters: initCompont creates the inflater used by initViews, initViews creates the
     * text views that the score receiver is given, and the request's reply reaches handle(), which
     * expects those views.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mContext = activity;
        initCompont();
        initViews();
        requestServer();
        IntentFilter ifr = new IntentFilter("IMG_SETTING_SUCESS");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                ifr);
        // One of the two views passed here is null depending on the flavor; the receiver reads
        // only the one for its own flavor branch.
        mUpdateScoreBroadcastReceiver = new UpdateScoreBroadcastReceiver(mDesc, mScoreValue);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
        // Registered on the Context rather than LocalBroadcastManager, unlike mReceiver; onDestroy
        // unregisters each through the matching API.
        mContext.registerReceiver(mUpdateScoreBroadcastReceiver, intentFilter);
        mEvent = new WinStatEvent(1);
    }

    /**
     * Goes through setPageId so the object id also marks the event as recordable.
     */
    private void setPageInfo(String id, String tc, String ptc) {
        this.setPageId(id);
        mEvent.setTc(tc);
        mEvent.setPtc(ptc);
    }

    private void setPageId(String id) {
        mSetPageIdCalled = true;
        mEvent.setObjId(id);
    }

    /**
     * Start of the shown period; onViewHide sets the end and submits the event.
     */
    private void onViewShow() {
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide() {
        mEvent.setEventEndTime(System.currentTimeMillis());

        if (mSetPageIdCalled) {
            WinStatUtils.AddViewEvent(mActivity, mEvent);
        }
    }

    private void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }

    /**
     * Builds the callback chain: loader callback and request listener both send Messages to
     * mUpdateHandler.
     */
    private void initCompont() {
        mPhotoLoader = new ResourceImageLoader(mContext);
        mPhotoLoader.setImageLoaderCallback(callback);
        mRequestController = RequestController.getInstance();
        mUpdateHandler = new UpdateHandler(this);
        ongetuserresult = new OnGetUserResultRunnable(mUpdateHandler);
        mRequestController.setOnGetUserResult(ongetuserresult);
        mInflater = LayoutInflater.from(mContext);
    }

    private void initViews() {
        if (Project.isLoreadBA()) {
            mHeadView = mInflater.inflate(
                    R.layout.wincrm_item_mmbr_ba_headview_simple_layout, null);
            mDesc = (TextView) mHeadView.findViewById(R.id.userdesc);
            // Initial description uses today's month and day plus the usable score cached in
            // WinUserManager; handle() rewrites it with the score from the fresh user info.
            mDesc.setText(Html.fromHtml("<font color='#C1BFC0'>"
                    + mContext
                            .getString(R.string.mmbr_loreal_ba_headv_tody)
                    + "</font>" + "<font color='#DAAA62'>"
                    + UtilsDate.getToMonth() + "月" + UtilsDate.getToday()
                    + "日</font>, <font color='#C1BFC0'>"
                    + mContext.getString(R.string.mmbr_loreal_ba_headv_score)
                    + "</font>" + "<font color='#DAAA62'>"
                    + WinUserManager.getUserManager(mContext).getBaUserInfo().getUseScore()
                    + "</font>"));
        } else if (Project.isMaybellineba()) {
            mHeadView = mInflater.inflate(
                    R.layout.wincrm_item_mmbr_maybellineba_headview_simple_layout, null);
            mDate = (TextView) mHeadView.findViewById(R.id.date);
            mScoreValue = (TextView) mHeadView.findViewById(R.id.score_value);
        }
        mPhoto = (ImageView) mHeadView.findViewById(R.id.usertouxiang);
        mName = (TextView) mHeadView.findViewById(R.id.username);
        // Placeholder name until user info arrives in handle().
        mName.setText("Hello! ---");

        mHeadView.findViewById(R.id.today_task).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 今日任务
                try {
                    // Giving the event an object id here lets onViewHide submit it.
                    setPageId("FC_TodayTask_Click");
                    setPageDesp(mActivity
                            .getString(R.string.ba_statistic_today_task_click));
                    // The activity class is looked up by name for the current flavor; if no flag
                    // matches, nothing starts, and a missing class is only logged.
                    if (Project.isCyriDex()) {
                        Class<?> clazz = Class
                                .forName("cyridex.net.zenvotro.wincrm.frame.activity.FC_TodayTaskActivity");
                        Intent intent = new Intent(mContext, clazz);
                        mContext.startActivity(intent);
                    } else if (Project.isLoreadBA()) {
                        Class<?> clazz = Class
                                .forName("lorealba.net.zenvotro.wincrm.frame.activity.FC_TodayTaskActivity");
                        Intent intent = new Intent(mContext, clazz);
                        mContext.startActivity(intent);
                    } else if (Project.isMaybellineba()) {
                        Class<?> clazz = Class
                                .forName("maybellineba.net.zenvotro.wincrm.frame.activity.FC_TodayTaskActivity");
                        Intent intent = new Intent(mContext, clazz);
                        mContext.startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    WinLog.e(e);
                }
            }
        });
    }

    /**
     * The reply comes back through the listener registered in initCompont, not as a return value.
     */
    private void requestServer() {
        mRequestController.getmOnGetUserResult(mContext);
    }

    /**
     * Runs on the handler's thread; a message arriving after the handler is cleared in onDestroy
     * is never delivered.
     */
    private void handle(Message msg) {
        switch (msg.what) {
            case ACTIONPHOTOLOADSUCCESS:
                mBitPhoto = (Bitmap) msg.obj;
                mPhoto.setImageBitmap(mBitPhoto);
                break;
            case ACTIONGETUSERINFO:
                BainfoModel bf = (BainfoModel) msg.obj;
                // Stored in DataCache so other code can read the latest BainfoModel.
                DataCache.getInstance().setBainfo(bf);
                // A null name falls back to the same placeholder set in initViews.
                mName.setText(bf.getName() != null ? "Hello! "
                        + bf.getName()
                        : "Hello! ---");
                if (Project.isLoreadBA()) {
                    mDesc.setText(Html.fromHtml("<font color='#C1BFC0'>"
                            + mContext
                                    .getString(R.string.mmbr_loreal_ba_headv_tody)
                            + "</font>" + "<font color='#DAAA62'>"
                            + UtilsDate.getToMonth() + "月" + UtilsDate.getToday()
                            + "日</font>, <font color='#C1BFC0'>"
                            + mContext
                                    .getString(R.string.mmbr_loreal_ba_headv_score)
                            + "</font>" + "<font color='#DAAA62'>"
                            + bf.getUseScore() + "</font>"));
                } else if (Project.isMaybellineba()) {
                    mDate.setText(UtilsDate.getToMonth() + "月" + UtilsDate.getToday() + "日");
                    mScoreValue.setText(bf.getUseScore());
                }
                mHeadUrl = bf.getmPhotourl();

                // Nick and photo URL are saved to shared storage before the photo load starts.
                WinBaseShared.setShared(mContext, "chat_my_nick",
                        bf.getName());
                WinBaseShared.setShared(mContext,
                        "userpic", mHeadUrl);
                // The loader answers through callback, which posts an ACTIONPHOTOLOADSUCCESS
                // message back into handle().
                loadByUrl(mHeadUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Static, with only a weak reference to the view, so queued messages do not keep a destroyed
     * view in memory; a message for a collected view is dropped.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<FV_BA_SimpleInfo> mChildView;

        public UpdateHandler(FV_BA_SimpleInfo childView) {
            mChildView = new WeakReference<FV_BA_SimpleInfo>(childView);
        }

        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FV_BA_SimpleInfo acvt = mChildView.get();
            if (acvt != null) {
                acvt.handle(msg);
            }
        }
    }

    /**
     * Static listener handed to the RequestController singleton; it turns a result into a Message
     * so the UI work happens on the handler's thread. A failed request sends nothing, so the
     * header keeps its placeholder values.
     */
    static class OnGetUserResultRunnable implements RequestController.OnGetUserResult {

        private WeakReference<Handler> mref;

        public OnGetUserResultRunnable(Handler ref) {
            mref = new WeakReference<Handler>(ref);
        }

        @Override
        public void onGetSuccess(BainfoModel bf) {
            Handler si = mref.get();
            // If the handler has been collected, the result is discarded.
            if (si != null) {
                Message msg = new Message();
                msg.obj = bf;
                msg.what = ACTIONGETUSERINFO;
                si.sendMessage(msg);
            }
        }

        @Override
        public void onGetFailed() {

        }

    }

    @Override
    public void initView() {
    }

    @Override
    public View getLayoutView() {
        return mHeadView;
    }

    /**
     * Inner receiver that rewrites the score when the score-update broadcast arrives; it reads
     * strings through mContext and keeps the two text views only weakly.
     */
    public class UpdateScoreBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<TextView> tv;
        private WeakReference<TextView> sv;

        public UpdateScoreBroadcastReceiver(TextView tv, TextView sv) {
            this.tv = new WeakReference<>(tv);
            this.sv = new WeakReference<>(sv);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String useScore = intent.getStringExtra("useScore");
            // A missing or empty "useScore" extra leaves the display unchanged.
            if (!TextUtils.isEmpty(useScore)) {
                if (Project.isLoreadBA()) {
                    TextView textView = tv.get();
                    if (textView != null) {
                        textView.setText(Html.fromHtml("<font color='#C1BFC0'>"
                                + mContext.getString(R.string.mmbr_loreal_ba_headv_tody)
                                + "</font>" + "<font color='#DAAA62'>"
                                + UtilsDate.getToMonth() + "月" + UtilsDate.getToday()
                                + "日</font>, <font color='#C1BFC0'>"
                                + mContext.getString(R.string.mmbr_loreal_ba_headv_score)
                                + "</font>" + "<font color='#DAAA62'>"
                                + TextUtils.htmlEncode(useScore) + "</font>"));
                    }
                } else if (Project.isMaybellineba()) {
                    TextView scoreView = sv.get();
                    if (scoreView != null) {
                        // The isMaybellineba layout shows the score as plain text, so no escaping
                        // is needed.
                        scoreView.setText(useScore);
                    }
                }
            }
        }
    }

    /**
     * resultcode is not checked, so whatever bitmap the loader hands over is sent on to handle()
     * and shown.
     */
    private ResourceImageLoader.ImageLoaderCallback callback = new ResourceImageLoader.ImageLoaderCallback() {

                                             @Override
                                             public void onLoadJobComplete(
                                                     int resultcode) {
                                             }

                                             @Override
                                             public void onLoadImageComplete(
                                                     int resultcode, String uri,
                                                     Bitmap bit) {
                                                 Message msg = new Message();
                                                 msg.what = ACTIONPHOTOLOADSUCCESS;
                                                 msg.obj = bit;
                                                 mUpdateHandler
                                                         .sendMessage(msg);
                                             }

                                         };

    /**
     * Wraps the single URL in a list as the loader expects, asking for a 100 by 100 image; the
     * result arrives in callback.
     */
    private void loadByUrl(String imgurl) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(imgurl);
        mPhotoLoader.loadImageByUrl(urls, new ImageSize(100, 100),
                null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Unregisters both receivers, recycles the shown bitmap, and removes every queued message and
     * callback so handle() does not run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mUpdateScoreBroadcastReceiver);
        if (mBitPhoto != null && !mBitPhoto.isRecycled())
            mBitPhoto.recycle();
        if (mUpdateHandler != null)
            mUpdateHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mReceiver);
    }

    @Override
    public void updateView() {
    }

}
