/*
 * Plays a video from the intent's "uri" extra in a VideoView and remembers the playback position
 * in shared preferences, keyed by the content name. The position is saved in onPause, restored in
 * onResume, and reset to zero when playback completes. When playback completes and no user is
 * logged in, the activity opens the login screen with request code 0. A view-duration statistic
 * runs from onCreate to onDestroy. In simple mode, chosen by project flags, it skips the share
 * flag, the task-list and score extras, and the share and point broadcast receivers; otherwise
 * local share broadcasts either close the player or show a confirm dialog.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winshare.WinShareSDKHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.JobsLayer;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class VideoPlayerManagerActivity extends WinStatBaseActivity {
    private final static String TAG = VideoPlayerManagerActivity.class.getSimpleName();

    private VideoView mVideoView;

    /**
     * Last position read from the player in onPause, in milliseconds; it is stored only when
     * greater than zero.
     */
    private int mProgrss = 0;

    /**
     * Set by the completion listener after a successful play; it keeps onPause from overwriting
     * the zero position stored on completion.
     */
    private boolean mFinish = false;

    private Context mContext;

    private String mUri;

    private JobsLayer mFirstTask;

    private ArrayList<Parcelable> mList;

    private String mVideoScore;

    private String mContentName;

    private String mShareToQa;

    private boolean mNeedQA = false;

    /**
     * Set in onCreate and used as the start time of the view statistic sent in onDestroy.
     */
    private long readStartTime = 0;

    /**
     * Cleared by the error listener; it decides whether completion resets the stored position or
     * finishes the activity, and whether onResume may skip restarting.
     */
    private boolean mPlayVideoSuccess = true;

    private BroadcastReceiver mSubmitPointReceiver;

    private boolean isSimpPlay = false;//是否为简易播放模式，默认为否

    @Override
    public void onCreate(Bundle icicle) {
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, which the window requires.
        super.onCreate(icicle);
        setContentView(R.layout.wincrm_acvt_mmbr_video_view_layout);
        readStartTime = System.currentTimeMillis();
        mContext = this;
        // Any of these three project flags selects simple mode, which is checked again in
        // onRestart and initListener.
        if (Project.isColarfds() || Project.isRfdsPatient() || Project.isRfdsMedical()) {
            isSimpPlay = true;
        }
        if (!isSimpPlay) {
            WinShareSDKHelper.setFlag(false);
            mList = getIntent().getParcelableArrayListExtra("taskList");
            mVideoScore = getIntent().getStringExtra("videoScore");
        }
        mUri = getIntent().getStringExtra("uri");
        mContentName = getIntent().getStringExtra("contentName");
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setVideoPath(mUri);

        MediaController localMediaController = new MediaController(this);

        // The controller is shown when the extra is missing or true, or in a debug build;
        // otherwise it stays attached but invisible.
        boolean showController = getIntent().getBooleanExtra("showMediaController", true);
        localMediaController.setVisibility((showController || UtilsConfigProperties.isDebug()) ? View.VISIBLE : View.INVISIBLE);
        mVideoView.setMediaController(localMediaController);
        mVideoView.requestFocus();
        initTitleBar();
        initListener(localMediaController);
        mPlayVideoSuccess = true;
        if (!isSimpPlay) {
            // The point receiver is registered only in full mode, so onDestroy unregisters it only
            // when the field is non-null.
            registSubmitPointReceiver();
        }
    }

    /** 提交积分广播接收者 */
    private void registSubmitPointReceiver() {
        mSubmitPointReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                arg1.getAction();
            }
        };

        IntentFilter ift = new IntentFilter();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mSubmitPointReceiver, ift);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored position is read under the content-name key that onPause and the completion
        // listener write.
        int progress = UtilsSharedPreference.getIntValue(mContext, mContentName);
        // Restarting is skipped only after a successful completed play by a logged-in user whose
        // stored position is zero, for example when returning from login after the video ended; in
        // every other case the video seeks to the stored position and starts.
        if (progress == 0 && login() && mFinish && mPlayVideoSuccess) {
            return;
        }
        this.mVideoView.seekTo(progress);
        this.mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After completion the stored position must stay zero, so the current position is not
        // saved.
        if (!mFinish) {
            mProgrss = this.mVideoView.getCurrentPosition();
            if (mProgrss > 0) {
                UtilsSharedPreference.setIntValue(mContext, mContentName, mProgrss);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isSimpPlay) {
            if (mNeedQA) {
                // Asks a listening QA screen to close, but only in full mode and only when mNeedQA
                // is set.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("FINISH_QA_ACTIVITY"));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is paused when the activity is hidden; onResume seeks and starts again.
        this.mVideoView.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the completion listener passes when it opens the login screen.
        if (requestCode == 0) {
            login();
        }
    }

    @Override
    protected void onDestroy() {

        // The view statistic needs a description, so it is sent only when a content name was
        // supplied; its duration runs from readStartTime to now.
        if(mContentName != null) {
            long readEndTime = System.currentTimeMillis();

            WinStatEvent se = new WinStatEvent("FC-4210-ViewFile", 1);
            se.setEventStartTime(readStartTime);
            se.setEventEndTime(readEndTime);
            se.setDescription(mContentName);
            WinStatUtils.AddViewEvent(this, se);
        }
        if (mSubmitPointReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSubmitPointReceiver);
        }
        // The share receiver is unregistered whether or not full mode registered it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initTitleBar() {

        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        // Without a content name the title falls back to a default string.
        titlebarview.setTitle((mContentName == null) ? this.getString(R.string.member_video_see) : mContentName);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(VideoPlayerManagerActivity.this);
            }
        };
        titlebarview.setBackListener(listener);
    }

    private void initListener(MediaController mc) {

        // The four share results are received only in full mode; each of them is handled by
        // mReceiver.
        if (!isSimpPlay) {
            IntentFilter ifr = new IntentFilter();
            ifr.addAction("SHARE_SUCCESS");
            ifr.addAction("SHARE_FAILED");
            ifr.addAction("FINISH_SHARE_ACTIVITY_BY_CANCEL");
            ifr.addAction("SINA_AUTH_NOTICE_MSG");
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);
        }

        this.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The colour value is fully transparent, so the background is cleared once the
                // video is ready.
                VideoPlayerManagerActivity.this.mVideoView.setBackgroundColor(0x00000000);
            }
        });
        this.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // For these two projects the player simply closes at the end, without resetting
                // the position or checking login.
                if (Project.isRfdsshxl() || Project.isRfdsPatient()) {
                    finish();
                    return;
                }
                //不管是否登录，当视频播放完成时都需要更新播放进度
                if (mPlayVideoSuccess) {
                    // Zero is stored so that the next opening starts from the beginning, and
                    // mFinish stops onPause from saving over it.
                    mFinish = true;
                    UtilsSharedPreference.setIntValue(mContext, mContentName, 0);
                }
                if (!login()) {
                    // Code 0 brings the result back to onActivityResult.
                    NaviEngine.doJumpToLogin((Activity) mContext, 0);
                    return;
                }
                if (!mPlayVideoSuccess) {
                    // This is reached after an error, because onError returns false.
                    finish();
                }
            }
        });
        this.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                //播出错误提示
                WinToast.show(mContext, mContext.getString(R.string.video_play_error));
                mPlayVideoSuccess = false;
                // By the MediaPlayer contract, returning false makes the player call the
                // completion listener next; there, a logged-in user's activity finishes.
                return false;
            }
        });

        mc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the controller view.
                return true;
            }
        });
    }

    private boolean login() {
        // This shows whether a user is logged in; it drives the login jump on completion and the
        // skip in onResume.
        return WinUserManager.getUserManager(mContext).isLogin();
    }

    /**
     * Share results end the player, except "SHARE_SUCCESS", which asks through a confirm dialog:
     * cancel finishes the activity, and OK calls fireShareMessage.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), "SHARE_SUCCESS")) {

                    // The dialog is shown from a ForeTask, and any exception is logged rather than
                    // thrown.
                    new ForeTask() {
                        @Override
                        public void onFore() {
                            try {
                                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                                wdp.msgTxt = mContext.getString(R.string.share_completed);
                                wdp.onCancel = new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoPlayerManagerActivity.this.finish();
                                    }
                                };
                                wdp.onOK = new Runnable() {
                                    @Override
                                    public void run() {
                                        fireShareMessage();
                                    }
                                };
                                WinDialogHelper.showConfirmDialog(mContext, wdp);
                            } catch (Exception e) {
                                WinLog.e(e);
                            }
                        }
                    }.start();
                } else if (TextUtils.equals(intent.getAction(), "SHARE_FAILED")) {
                    VideoPlayerManagerActivity.this.finish();
                } else if (TextUtils.equals(intent.getAction(), "FINISH_SHARE_ACTIVITY_BY_CANCEL")) {
                    VideoPlayerManagerActivity.this.finish();
                } else if (TextUtils.equals(intent.getAction(), "SINA_AUTH_NOTICE_MSG")) {
                    VideoPlayerManagerActivity.this.finish();
                }
            }
        }
    };

    /**
     * 分享信息
     */
    private void fireShareMessage() {
        if (WinShareSDKHelper.getFlag()) {
        }

        // This repeats the close request that onRestart sends to the QA screen when mNeedQA is
        // set.
        if (mNeedQA) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("FINISH_QA_ACTIVITY"));
        }
    }
}
