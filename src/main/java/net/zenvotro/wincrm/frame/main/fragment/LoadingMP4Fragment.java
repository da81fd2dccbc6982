/*
 * Plays the first asset listed in loadingmp4 with a MediaPlayer prepared synchronously in
 * onCreateView. It reports the page finished to a FragmentFinished activity when playback
 * completes or fails. mFinished makes that report happen at most once and, once set, stops the
 * surface callbacks and the pause and resume handling from touching the player. The player is
 * released only in onDestroy.
 */
package net.zenvotro.wincrm.frame.main.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;

/**
 * Plays the first file of the assets folder loadingmp4 once, then ends the page. A file that
 * cannot be opened or played ends the page at once. Playback starts without waiting for the
 * surface; the picture joins when the surface is created.
 */
public class LoadingMP4Fragment extends Fragment
{
    private static final String ASSETSMP4 = "loadingmp4";

    private MediaPlayer mMediaPlayer;

    /**
     * Set only when the end has been reported to the activity.
     */
    private boolean mFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.wincrm_frgmt_loading_mp4_layout, container, false);
        SurfaceView surfaceView = (SurfaceView) v.findViewById(R.id.surfaceview);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                // Attaches the new surface to the player; skipped after the end because the page
                // is leaving.
                if (mMediaPlayer != null && !mFinished)
                {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                if (mMediaPlayer != null && !mFinished)
                {
                    // Detaching keeps the player from drawing into a surface that is gone.
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        play();
        return v;
    }

    private void play()
    {
        AssetFileDescriptor afd = null;
        try
        {
            String[] names = getResources().getAssets().list(ASSETSMP4);
            // An empty folder makes names[0] throw, and an unreadable file makes openFd throw;
            // either way the catch below ends the page at once.
            afd = getResources().getAssets().openFd(ASSETSMP4 + File.separator + names[0]);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    finishPage();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    WinLog.t("loading mp4 error " + what + "/" + extra);
                    finishPage();
                    // Returning true marks the error as handled, so the completion listener is not
                    // called as well; finishPage would ignore a second call anyway.
                    return true;
                }
            });
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare blocks on the main thread until the player is ready, so start can follow at
            // once.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch (Exception e)
        {
            // IOException, or IllegalArgument/IllegalState from a file the player refuses.
            WinLog.e(e);
            finishPage();
        }
        finally
        {
            // The descriptor is closed whether or not playback started.
            UtilsClose.close(afd);
        }
    }

    /**
     * Reports the end once.
     */
    private void finishPage()
    {
        // When the activity is not a FragmentFinished, nothing is reported and mFinished stays
        // false, so a later call may still report.
        if (!mFinished && getActivity() instanceof FragmentFinished)
        {
            mFinished = true;
            ((FragmentFinished) getActivity()).onFragmentFinished(LoadingMP4Fragment.class);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // isPlaying limits the pause to a player that is actually playing.
        if (mMediaPlayer != null && !mFinished && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes playback paused in onPause; a finished page is not restarted.
        if (mMediaPlayer != null && !mFinished && !mMediaPlayer.isPlaying())
        {
            mMediaPlayer.start();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mMediaPlayer != null)
        {
            // Releasing and nulling the player makes the surface callbacks and lifecycle checks
            // skip it afterwards.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
