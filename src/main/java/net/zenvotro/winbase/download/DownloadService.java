package net.zenvotro.winbase.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app alive for its downloads. Each start resumes the stored downloads that an earlier
 * process left queued or running.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager.getDownLoadManager(this).resumeTasks();
        return START_STICKY;
    }
}
