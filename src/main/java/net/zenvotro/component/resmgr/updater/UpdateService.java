package net.zenvotro.component.resmgr.updater;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * Runs the waiting resource tree update (ResourceUpdater.getTask()) on a worker thread, then
 * stops.
 */
public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ResourceUpdater updater = ResourceUpdater.getInstance(this);
        final UpdateTask task = updater.getTask();
        if (task == null || updater.isUpdating()) {
            WinLog.t(TAG, "nothing to update");
            stopSelf(startId);
        } else {
            // Marked running at once, so a second start does not run it twice.
            updater.setRunningTask(task);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    stopSelf(startId);
                }
            }, TAG).start();
        }
        return START_NOT_STICKY;
    }
}
