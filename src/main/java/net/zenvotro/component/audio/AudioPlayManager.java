package net.zenvotro.component.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 播放节点的点击音效(网络地址或本地文件); 同一时间只播放一个, 新的播放会停止正在播放的
 */
public class AudioPlayManager {

    private static AudioPlayManager sInstance;

    private Context mContext;
    private MediaPlayer mPlayer;

    private AudioPlayManager(Context context) {
        mContext = context;
    }

    public static synchronized AudioPlayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioPlayManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void play(String media) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setDataSource(mContext, Uri.parse(media));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    WinLog.t("play error", what, extra);
                    release(mp);
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            WinLog.e(e);
            release(player);
        }
    }

    private synchronized void stop() {
        if (mPlayer != null) {
            release(mPlayer);
        }
    }

    private synchronized void release(MediaPlayer mp) {
        mp.release();
        if (mPlayer == mp) {
            mPlayer = null;
        }
    }
}
