/*
 * Plays a single video advert on a SurfaceView and tells the hosting activity, which must
 * implement FragmentFinished, when it is done. initBeforeCreate supplies the advert, which may be
 * null; onCreate then chooses the downloaded file when it exists and otherwise the bundled video
 * from assets, which prepareAssetsMp4Path copies into the advert directory. Playback starts in
 * doPlayer only once the surface has been created, and an IOException there is retried once with
 * the bundled file. Completion, playback errors and taps all go through playerFinish, whose
 * mCanJump flag makes the host hear about the end at most once per doPlayer call. A countdown
 * label is driven by a Timer from the advert's duration.
 */
package net.zenvotro.wincrm.frame.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.protocol.datamodle.M330Advert;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winif.InitBeforeCreate;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.AdvertManager;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;

public class AdvertMp4View implements IFVView, InitBeforeCreate
{
    /**
     * Assets folder holding the bundled video; prepareAssetsMp4Path lists the same folder by its
     * literal name.
     */
    public static final String ASSETSMP4 = "admp4";
    private static final String TAG = AdvertMp4View.class.getSimpleName();
    /**
     * app界面容器
     */
    private Activity mActivity;
    /**
     * app界面布局容器
     */
    private View v;
    /**
     * 播放器
     */
    private MediaPlayer mMediaPlayer;

    /**
     * 播放容器
     */
    private SurfaceView mSurfaceView;

    /**
     * mp4地址
     */
    private String mp4AbsolutePath;

    /**
     * 跳过时bool
     */
    private boolean mCanJump = false;
    /**
     * 当前广告数据
     */
    private M330Advert mAdvert;

    // 跳过动画
    private int mTime;
    /**
     * Timer for the countdown label; replaced on each startTimer and cancelled in onDestroy.
     */
    private Timer mTimer;
    TimerTask mTimerTask;
    private TextView mCountDownTv;

    @Override
    public void initBeforeCreate(Object... args)
    {
        // args[0] may be null; onCreate then goes straight to the bundled video.
        mAdvert = (M330Advert) args[0];
    }

    /**
     * True only when the bundled folder lists at least one entry; a listing failure is logged and
     * gives false.
     */
    public static boolean isAssetsFileExisted(Context context)
    {

        try
        {
            String[] paths = context.getResources().getAssets().list(ASSETSMP4);
            if (paths != null && paths.length > 0)
            {
                return true;
            }
        }
        catch (IOException e)
        {
            WinLog.e(e);
        }
        return false;
    }

    @Override
    public void onCreate(Activity activity, Bundle args)
    {
        WinLog.t();

        try
        {
            mActivity = activity;
            v = LayoutInflater.from(mActivity).inflate(R.layout.wincrm_acvt_cmmn_advert_mp4_layout, null);
            // 有广告
            File f = null;
            // Prefers the downloaded advert file and falls back to the bundled video when the
            // advert is missing or its file is absent.
            if (mAdvert != null)
            {
                f = AdvertManager.getInstance().getAdvertFile(mAdvert);
                // 文件存在
                if (f != null && f.exists() && f.isFile())
                {
                    // 播放MP4
                    mp4AbsolutePath = f.getAbsolutePath();
                }
                else
                {
                    // 否则，直接播放资源文件中的MP4
                    mp4AbsolutePath = prepareAssetsMp4Path();
                }
            }
            else
            {
                // 直接播放资源文件中的MP4
                mp4AbsolutePath = prepareAssetsMp4Path();
            }

            // An empty path means the bundled video could not be prepared; the whole activity is
            // then finished instead of notifying the host.
            if (TextUtils.isEmpty(mp4AbsolutePath))
            {
                mActivity.finish();
                return;
            }

            if (FileHelper.isFileExist(mActivity, mp4AbsolutePath))
            {
                /**
                 * The best way to play media using Android is through the MediaPlayer
                 * class, which provides a base level API for controlling media
                 * playback. You can play media files from application resources, from
                 * the device's media store, or a URL. To output the media, the
                 * MediaPlayer uses a SurfaceHolder for making a place to display the
                 * media on screen.
                 */
                // 显示播放媒体
                mSurfaceView = (SurfaceView) v.findViewById(R.id.surfaceview);
                mMediaPlayer = new MediaPlayer();
                // Keeps the screen on while the surface is displayed.
                mSurfaceView.getHolder().setKeepScreenOn(true);
                // Playback waits for surfaceCreated because doPlayer attaches the player to this
                // surface's holder.
                mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
                {
                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder)
                    {
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder)
                    {
                        try
                        {
                            doPlayer(mp4AbsolutePath);
                        }
                        catch (IOException e)
                        {
                            WinLog.e(e);
                            // 如果发现应用程序有异常，如解码格式不支持，则切换到默认的广告
                            try
                            {
                                // Retries with the bundled file, which prepareAssetsMp4Path copies
                                // into the advert directory. A second failure ends the
                                // advert.
                                String assetsMp4Path = prepareAssetsMp4Path();
                                if (assetsMp4Path == null)
                                {
                                    throw new IOException("bundled advert not copied");
                                }
                                doPlayer(assetsMp4Path);
                            }
                            catch (IOException e1)
                            {
                                playerFinish();
                                WinLog.e(e1);
                            }
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                    {
                    }
                });

                // Normal end of the video ends the advert.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        playerFinish();
                    }
                });
            }
            else
            {
                // 否则，结束广告
                playerFinish();
            }

            mCountDownTv = (TextView) v.findViewById(R.id.countdown);
            // 部分项目显示跳过按钮
            if (Project.isGskedp() || Project.isLoreadBA() || Project.isMaybellineba())
            {
                mCountDownTv.setVisibility(View.VISIBLE);
                mCountDownTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 有treeCode时才结束广告
                        if (mAdvert != null && !TextUtils.isEmpty(mAdvert.getTreeCode()))
                        {
                            WinLog.t();
                            playerFinish();
                        }
                    }
                });
            }
        }
        finally
        {
            WinLog.t();
        }
    }

    /**
     * Arms mCanJump first so every failure below can reach the host through playerFinish. reset
     * returns the player to its idle state so the same instance can take a new source on the
     * retry, and the calls then follow MediaPlayer's required order: source, display, prepare,
     * start.
     */
    private void doPlayer(final String mp4AbsolutePath) throws IOException
    {
        try
        {
            mCanJump = true;
            // 重置播放器
            mMediaPlayer.reset();
            // 声音指定播放
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setDataSource(mp4AbsolutePath);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());

            // Synchronous prepare; an IOException here propagates to surfaceCreated, which
            // triggers the retry with the bundled file.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.seekTo(0);

            // 跳转到广告相应的TreeCode
            mSurfaceView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 有treeCode，则保存下来，用来跳转
                    if (mAdvert != null && !TextUtils.isEmpty(mAdvert.getTreeCode()))
                    {
                        WinCRMConstant.mJumpTreeCodeOnce = mAdvert.getTreeCode();
                        WinLog.t();
                        playerFinish();
                    }
                }
            });

            // The countdown runs only for a real advert, so the bundled video played with a null
            // advert shows no count.
            if (mAdvert != null)
            {
                startTimer(mAdvert.getDuration());
            }

        }
        catch (IllegalArgumentException e)
        {
            WinLog.e(e);
            playerFinish();
        }
        catch (SecurityException e)
        {
            WinLog.e(e);
            playerFinish();
        }
        catch (IllegalStateException e)
        {
            WinLog.e(e);
            playerFinish();
        }

    }

    /**
     * Notifies the host only while mCanJump is set and clears it, so completion, a tap and an
     * error together still produce one notification.
     */
    private void playerFinish()
    {
        // 用bool防止重复结束
        if (mCanJump)
        {
            mCanJump = false;
            ((FragmentFinished) mActivity).onFragmentFinished(null);
        }
    }

    /**
     * Counts down from the advert duration: first tick after 800 ms, then every second, each tick
     * showing mTime and then decrementing it. Example: 5 shows 5, 4, 3, 2, 1, 0, and the timer is
     * cancelled once mTime reaches -1.
     */
    private void startTimer(int time)
    {
        mTime = time;

        // Cancels an earlier countdown, as after a retry, so only one timer updates the label.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mCountDownTv.setText(String.format(mActivity.getString(R.string.wincrm_jump), mTime));
                        mTime--;
                        if (mTime < 0)
                        {
                            mTimer.cancel();
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, 800, 1000);
    }

    /**
     * apk内置广告准本文件路径资源
     */
    private String prepareAssetsMp4Path()
    {
        String path = null;
        String savedDir = AdvertManager.getInstance().getAdFileDirectory();
        try
        {
            String[] paths = mActivity.getResources().getAssets().list("admp4");

            final String src = "assets://" + "admp4" + File.separator + paths[0];
            String mp4AbsolutePath = savedDir + paths[0];

            File mp4 = new File(mp4AbsolutePath);

            if (mp4 == null || !mp4.exists())
            {
                // A directory sitting at the target path is deleted before copying.
                if (mp4.isDirectory())
                {
                    mp4.delete();
                }
                if (!FileHelper.prepareDir(savedDir))
                {
                    return path;
                }
                if (FileHelper.copyFile(mActivity, src, mp4AbsolutePath) == 0)
                {
                    return path;
                }
            }

            path = mp4AbsolutePath;
        }
        catch (IOException e)
        {
            WinLog.e(e);
        }

        return path;
    }

    @Override
    public void onDestroy()
    {
        // Stops the countdown and frees the player; stop is called only while playing, and release
        // always follows.
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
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
}
