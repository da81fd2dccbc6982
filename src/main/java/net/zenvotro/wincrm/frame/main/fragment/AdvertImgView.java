/*
 * Shows downloaded image adverts one after another and tells the hosting activity, which must
 * implement FragmentFinished, when the sequence ends. initBeforeCreate must run before onCreate:
 * it takes the advert list from params[0] and queues only adverts that have a local file. onCreate
 * builds the view and calls showImage, which takes the next usable advert, displays it, posts
 * FinishRunnable after the advert's duration and restarts the countdown. FinishRunnable calls
 * showImage again, so each advert hands over to the next until the queue is empty and closeView
 * notifies the activity. Tapping the image or the jump button stores the advert's tree code and
 * ends the sequence; tapping the countdown skips to the next advert.
 */
package net.zenvotro.wincrm.frame.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.protocol.datamodle.M330Advert;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winif.InitBeforeCreate;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.AdvertManager;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;

public class AdvertImgView implements IFVView, InitBeforeCreate
{
    private Activity mActivity;
    private View v;
    private ImageView mImgView;
    /**
     * Bitmap on screen; it is recycled before the next load and in onDestroy.
     */
    private Bitmap mAdBitmap;
    private Handler mHandler;
    private Runnable finishRunnable;
    /**
     * Seconds left on the countdown label, decremented on the UI thread.
     */
    private int mTime;
    private Timer mTimer;
    TimerTask mTimerTask;
    private TextView mCountDownTv;
    private TextView mJumpExplainTv;
    /**
     * Adverts still to show; only adverts with a local file are ever added.
     */
    private Queue<M330Advert> mBmpQueue;
    private M330Advert mCurAdvertItem;
    private ArrayList<M330Advert> mAdverts;
    private final Object mLock = new Object();

    @Override
    public void initBeforeCreate(Object... params)
    {
        mAdverts = (ArrayList<M330Advert>) params[0];

        // The queue is built only on the first call; a later call replaces mAdverts but leaves the
        // queue as it is.
        if (mBmpQueue == null)
        {
            mBmpQueue = new LinkedList<M330Advert>();
            for (int i = 0; i < mAdverts.size(); i++)
            {
                M330Advert ad = mAdverts.get(i);
                File f = AdvertManager.getInstance().getAdvertFile(ad);
                // Adverts whose file has not been downloaded are never shown.
                if (f != null && f.isFile())
                {
                    mBmpQueue.offer(ad);
                }
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle args)
    {
        WinLog.t();

        mActivity = activity;
        v = LayoutInflater.from(mActivity).inflate(R.layout.wincrm_acvt_cmmn_advert_img_layout, null);
        // Main-looper handler so FinishRunnable, and the showImage call inside it, run on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        // FinishRunnable reaches this view through a weak reference, so a pending delayed post
        // does not keep it reachable.
        finishRunnable = new FinishRunnable(this);

        mImgView = (ImageView) v.findViewById(R.id.advert_img);
        mImgView.setVisibility(View.VISIBLE);
        mImgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WinLog.t();
                // For gskedp the image tap does nothing; the separate jump button handles it.
                if (!Project.isGskedp())
                {
                    jump();
                }
            }
        });

        mCountDownTv = (TextView) v.findViewById(R.id.countdown);
        View mAdJump = v.findViewById(R.id.ad_jump);
        mJumpExplainTv = (TextView) v.findViewById(R.id.jump_explain);

        if (!Project.isAms())
        {
            // 点击“跳过”结束当前广告
            mCountDownTv.setVisibility(View.VISIBLE);
            mCountDownTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancelling the pending post before posting again moves to the next advert at
                    // once and keeps the old delay from advancing a second time.
                    mHandler.removeCallbacks(finishRunnable);
                    mHandler.post(finishRunnable);
                }
            });
        }
        
        // 显示跳转按钮
        if (Project.isGskedp())
        {
            mAdJump.setVisibility(View.VISIBLE);
            mAdJump.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    jump();
                }
            });
        }

        WinLog.t();
        // Without an advert list the view closes straight away.
        if (mAdverts == null)
        {
            closeView();
        }
        else
        {
            showImage();
            WinLog.t();
        }
    }

    /**
     * Stores the shown advert's tree code when it has one, cancels the pending advance and ends
     * the whole sequence, not just the current advert.
     */
    private void jump()
    {
        // 有treeCode，则保存下来，用来跳转
        if (!TextUtils.isEmpty(mCurAdvertItem.getTreeCode()))
        {
            WinCRMConstant.mJumpTreeCodeOnce = mCurAdvertItem.getTreeCode();
            WinLog.t();
        }

        mHandler.removeCallbacks(finishRunnable);
        closeView();
    }

    /**
     * The label counts down the whole remaining sequence: the current duration plus the durations
     * still queued. Example: current 3 s with 2 s and 5 s queued starts at 10; showImage has
     * already polled the current advert, so it is not counted twice.
     */
    private void startTimer(int time)
    {
        int tt = 0;
        for (M330Advert ad : mBmpQueue)
        {
            tt += ad.getDuration();
        }

        mTime = time + tt;

        // Cancels any earlier countdown so only one timer updates the label.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
        }
        mCountDownTv.setText(String.format(mActivity.getString(R.string.wincrm_jump), mTime));

        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on the timer's own thread, so the label change is posted to the
                // UI thread.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Shows, then decrements: starting at 10 the label stays at 10 for about
                        // two seconds (initial text plus first tick), then reads 9 down to 0, and
                        // the timer stops once mTime drops below zero.
                        mCountDownTv.setText(String.format(mActivity.getString(R.string.wincrm_jump), mTime));
                        mTime--;
                        if (mTime < 0)
                        {
                            mTimer.cancel();
                            mTimerTask.cancel();
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, 1000, 1000);
    }
    
    private boolean showImage()
    {
        // 依次显示队列中所有有效的广告（下载到本地了的）
        while ((mCurAdvertItem = mBmpQueue.poll()) != null)
        {
            // 显示广告的名字
            mJumpExplainTv.setText(mCurAdvertItem.getAdvertName());

            File f = AdvertManager.getInstance().getAdvertFile(mCurAdvertItem);

            try
            {
                // The previous advert's bitmap is recycled before it is replaced.
                if (mAdBitmap != null)
                {
                    mAdBitmap.recycle();
                }

                // Decodes the local file with the screen width as target width.
                mAdBitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(f).toString(), new ImageSize(UtilsScreen.getScreenWidth(mActivity), 0));
            }
            catch (Exception e)
            {
                WinLog.e(e);
                continue;
            }

            int duration = mCurAdvertItem.getDuration();

            // 图片时长不大于0 或者图片为空
            if (duration <= 0 || mAdBitmap == null)
            {
                continue;
            }

            mImgView.setImageBitmap(mAdBitmap);
            mHandler.removeCallbacks(finishRunnable);
            // Duration is in seconds: 5 posts the advance after 5000 ms.
            mHandler.postDelayed(finishRunnable, duration * 1000);

            startTimer(duration);
            
            return true;
        }

        // Queue exhausted with nothing shown, so the sequence ends.
        closeView();

        return false;
    }

    private void closeView()
    {
        // Reports the end to the host with a null class.
        synchronized (mLock)
        {
            ((FragmentFinished) mActivity).onFragmentFinished(null);
        }
    }

    @Override
    public void onDestroy()
    {
        WinLog.t();

        // Clears the image view before recycling so it never draws a recycled bitmap.
        if (mAdBitmap != null && !mAdBitmap.isRecycled())
        {
            mImgView.setImageBitmap(null);
            mAdBitmap.recycle();
        }

        if (mHandler != null)
        {
            // Removes every pending post so no advance happens after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mTimer != null)
        {
            mTimer.cancel();
        }

        WinLog.t();
    }

    @Override
    public View getLayoutView()
    {
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Advances to the next advert; does nothing once the view has been collected.
     */
    private static class FinishRunnable implements Runnable
    {
        private WeakReference<AdvertImgView> mRef;

        public FinishRunnable(AdvertImgView ref)
        {
            mRef = new WeakReference<AdvertImgView>(ref);
        }

        @Override
        public void run()
        {
            WinLog.t();
            AdvertImgView acvt = mRef.get();
            if (acvt != null)
            {
                acvt.showImage();
                WinLog.t();
            }
        }
    }
}
