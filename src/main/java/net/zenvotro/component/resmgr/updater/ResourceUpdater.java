package net.zenvotro.component.resmgr.updater;

import android.content.Context;

import net.zenvotro.winbase.utils.UtilsAssets;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * Runs the resource tree loads: the first-run load of the bundled tree (assets bizres/json.txt)
 * and the load of a newer tree that was downloaded. One downloaded tree waits at a time; a newer
 * one replaces it.
 */
public class ResourceUpdater {

    private static final String TAG = ResourceUpdater.class.getSimpleName();
    private static final String ASSET_JSON = "assets://bizres/json.txt";
    private static final String ASSET_VERSION = "bizres/version.txt";

    public enum ResourceUpdateTaskType {
        /** the bundled tree, loaded while the app starts */
        init,
        /** a downloaded tree that may be loaded while the app runs */
        atonce,
        /** a downloaded tree, loaded when the app is not running */
        normal
    }

    private static ResourceUpdater sInstance;

    private final Context mContext;
    private UpdateTask mTask;
    private volatile UpdateTask mRunningTask;

    private ResourceUpdater(Context context) {
        mContext = context;
    }

    public static synchronized ResourceUpdater getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceUpdater(context.getApplicationContext());
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Loads the bundled tree, at the version in bizres/version.txt ({"version":N}), on a worker
     * thread; the listener hears the progress and the end.
     */
    public void addInitJob(UpdateTask.updaterListener listener) {
        int version = 0;
        try {
            version = new JSONObject(UtilsAssets.getString(mContext, ASSET_VERSION, "UTF-8")).getInt("version");
        } catch (Exception e) {
            WinLog.e(e);
        }
        final UpdateTask task = new UpdateTask(version, ResourceUpdateTaskType.init, ASSET_JSON, this);
        task.setUpdateListener(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, TAG).start();
    }

    /**
     * Queues the downloaded tree at path and starts it now, or later when it cannot run yet.
     */
    public void addNormalUpdateJob(int version, String path) {
        UpdateTask task = new UpdateTask(version, ResourceUpdateTaskType.normal, path, this);
        synchronized (this) {
            mTask = task;
        }
        task.start();
    }

    /**
     * @return the waiting downloaded tree, or null
     */
    public synchronized UpdateTask getTask() {
        return mTask;
    }

    public synchronized void removeTask(UpdateTask task) {
        if (mTask == task) {
            mTask = null;
        }
    }

    public boolean isUpdating() {
        return mRunningTask != null;
    }

    public UpdateTask getRunningTask() {
        return mRunningTask;
    }

    public void setRunningTask(UpdateTask task) {
        mRunningTask = task;
    }
}
