/*
 * Drives each download through waiting, connecting and downloading to completed or failed, with
 * pause possible in between. start registers one live request per URL, marks it waiting and hands
 * a Runnable to the fixed pool or a new thread. download then streams the HTTP body into the .tmp
 * file and renames it when done. Each start stores a fresh token object in the request's mTask,
 * and every state change checks it, so a stopped or restarted run ends quietly. All state changes
 * pass through setState, which saves the row and tells the event listeners.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Runs downloads over HTTP (HttpURLConnection, so the JVM proxy settings apply), resuming from the
 * bytes already on disk, keeps their rows in DownloadDBOperator and tells listeners. At most
 * MAX_DOWNLOAD (config.properties, default 2) queued downloads run at once; immediate tasks get
 * their own thread. A finished download is broadcast: type 11/12 packages as the unzip action,
 * anything else as the finished action; "resource" items also as the resource action, and items
 * with tags as the news-filter action.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Milliseconds between progress reports and row saves while bytes flow.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private static DownloadManager sManager;

    private Context mContext;
    private DownloadDBOperator mDBOperator;
    private ExecutorService mExecutor;
    /** Requests created or started in this process, by URL. */
    private Map<String, DownloadRequest> mRequests = new ConcurrentHashMap<String, DownloadRequest>();
    /**
     * Copy-on-write so a listener may remove itself while setState iterates, as UpgradeThread's
     * listener does.
     */
    private List<DownloadEventListener> mEventListeners = new CopyOnWriteArrayList<DownloadEventListener>();
    private Map<String, DownloadProgressListener> mProgressListeners =
            new ConcurrentHashMap<String, DownloadProgressListener>();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
        int max = 2;
        try {
            // A value that isn't a number is logged and 2 is kept; Math.max below turns 0 or less
            // into one thread.
            max = Integer.parseInt(WinProperty.getInstance().getParameter(WinProperty.KEY_MAX_DOWNLOAD, "2"));
        } catch (NumberFormatException e) {
            WinLog.e(e);
        }
        mExecutor = Executors.newFixedThreadPool(Math.max(1, max));
    }

    public static synchronized DownloadManager getDownLoadManager(Context context) {
        if (sManager == null) {
            sManager = new DownloadManager(context);
        }
        return sManager;
    }

    /**
     * The live request for the URL, null when none was created or started in this process.
     */
    public DownloadRequest getDownloadRequestByUrl(String url) {
        return url == null ? null : mRequests.get(url);
    }

    /**
     * Stores the request (when it has no row yet) and queues it.
     */
    public void createTask(DownloadRequest request) {
        // An mDbId of 0 or less means no row yet; once set, saveState updates that row by id.
        if (request.getModel().mDbId <= 0) {
            request.getModel().mDbId = mDBOperator.insertTaskRecord(request);
        }
        startDownloadRequest(request, true);
    }

    /**
     * Downloads url into dir on a thread of its own, or restarts the live request for it.
     */
    public DownloadRequest startImmediateTask(String url, int fileType, String dir) {
        // A live request for the URL is reused with its path and byte counts; otherwise a new item
        // with download type 0 gets a row first.
        DownloadRequest request = getDownloadRequestByUrl(url);
        if (request == null) {
            DownloadItemModel item = new DownloadItemModel();
            item.mUrl = url;
            request = new DownloadRequest(item, dir, 0, fileType);
            item.mDbId = mDBOperator.insertTaskRecord(request);
        }
        // Running on its own thread puts it outside the pool's MAX_DOWNLOAD limit.
        start(request, true, true);
        return request;
    }

    /**
     * Queues the request (the live one for its URL, when there is one) unless it is already queued
     * or running.
     *
     * @param resume true continues after the bytes already downloaded; false starts over
     */
    public void startDownloadRequest(DownloadRequest request, boolean resume) {
        start(request, resume, false);
    }

    /**
     * Pauses the request; its bytes stay on disk for a later resume.
     */
    public void stopDownloadRequest(DownloadRequest request) {
        // The request passed in may be a different object with the same URL, such as one from
        // mappingToRequest; the live one is what a thread runs.
        DownloadRequest live = mRequests.get(request.getActualDownloadURL());
        if (live == null) {
            live = request;
        }
        synchronized (live) {
            if (!isActive(live)) {
                return;
            }
            // Clearing mTask under the lock makes the running thread's next token check fail; it
            // stops after its current read and saves the row.
            live.mTask = null;
        }
        // A null token skips the ownership check, since mTask was just cleared.
        setState(live, null, DownloadRequest.STATE_PAUSED, 0);
    }

    public void addDownloadEventListener(DownloadEventListener listener) {
        if (!mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    public void removeDownloadEventListener(DownloadEventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * One listener per URL; a new one replaces the old.
     */
    public void addDownloadProgressListener(DownloadRequest request, DownloadProgressListener listener) {
        mProgressListeners.put(request.getActualDownloadURL(), listener);
    }

    public void removeDownloadProgressListener(DownloadRequest request) {
        mProgressListeners.remove(request.getActualDownloadURL());
    }

    /**
     * Restarts the stored downloads that an earlier process left queued or running.
     */
    void resumeTasks() {
        // Selects rows still marked waiting, connecting or downloading, oldest first so they queue
        // in creation order.
        String where = "res_task_state IN (?,?,?)";
        String[] args = {String.valueOf(DownloadRequest.STATE_WAITING),
                String.valueOf(DownloadRequest.STATE_CONNECTING), String.valueOf(DownloadRequest.STATE_DOWNLOADING)};
        Cursor c = mDBOperator.getDownloadByTags(null, true, where, args, "asc");
        while (c.moveToNext()) {
            String url = c.getString(c.getColumnIndex("res_url"));
            // URLs already live in this process are skipped. For the rest, mappingToRequest yields
            // a paused request that start accepts, and resume true continues from the .tmp bytes.
            if (url != null && !mRequests.containsKey(url)) {
                startDownloadRequest(mDBOperator.mappingToRequest(c), true);
            }
        }
        c.close();
    }

    private static boolean isActive(DownloadRequest r) {
        int state = r.getState();
        return state == DownloadRequest.STATE_WAITING || state == DownloadRequest.STATE_CONNECTING
                || state == DownloadRequest.STATE_DOWNLOADING;
    }

    private void start(DownloadRequest r, boolean resume, boolean immediate) {
        DownloadRequest live;
        // Locking the map makes lookup and put one step, so two starts for a URL end with a single
        // live request.
        synchronized (mRequests) {
            live = mRequests.get(r.getActualDownloadURL());
            if (live == null) {
                mRequests.put(r.getActualDownloadURL(), r);
                live = r;
            }
        }
        final DownloadRequest request = live;
        synchronized (request) {
            // An active request is left alone, so a second start neither restarts nor queues it
            // twice.
            if (isActive(request)) {
                return;
            }
            if (!resume) {
                // Starting over removes the partial file, whose length download reads as the
                // resume point.
                new File(request.getStoredFilePath() + ".tmp").delete();
                request.mByteCompleted = 0;
            }
            // A new Object each time, so a token from an earlier run never matches again.
            request.mTask = new Object();
            request.mState = DownloadRequest.STATE_WAITING;
        }
        final Object token = request.mTask;
        // Saves the waiting state and notifies listeners; the token check passes unless a stop
        // came in between.
        setState(request, token, DownloadRequest.STATE_WAITING, 0);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                download(request, token);
            }
        };
        if (immediate) {
            new Thread(task, TAG).start();
        } else {
            mExecutor.execute(task);
        }
    }

    private void download(DownloadRequest r, Object token) {
        // A stop before the task ran leaves mTask different from token, and the run ends without
        // touching the file.
        if (!setState(r, token, DownloadRequest.STATE_CONNECTING, 0)) {
            return;
        }
        File dst = new File(r.getStoredFilePath());
        File tmp = new File(dst.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            dst.getParentFile().mkdirs();
            // The resume point is the .tmp length, not the stored count, so the file on disk
            // decides.
            long done = tmp.length();
            conn = (HttpURLConnection) new URL(r.getActualDownloadURL()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // 200 means the whole file is coming, so done resets and the FileOutputStream below
            // overwrites instead of appending.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // With 416 and a partial file, deleting .tmp lets the next start fetch from byte
                // 0; every code other than 200 or 206 fails the run.
                if (code == 416 && done > 0) {
                    tmp.delete();
                }
                throw new IOException("HTTP " + code + " for " + r.getActualDownloadURL());
            }
            int length = conn.getContentLength();
            // Content length counts only the bytes sent, so with 206 the total is done plus
            // length: 300,000 on disk and 700,000 sent gives 1,000,000. An unknown length (-1)
            // stores 0 until the end.
            r.mSizeTotal = length < 0 ? 0 : done + length;
            r.mByteCompleted = done;
            in = conn.getInputStream();
            out = new FileOutputStream(tmp, done > 0);
            if (!setState(r, token, DownloadRequest.STATE_DOWNLOADING, 0)) {
                return;
            }

            byte[] buf = new byte[8192];
            long lastTime = SystemClock.elapsedRealtime();
            long lastBytes = done;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked after each read, so a stop drops that chunk unwritten; mByteCompleted is
                // not raised for it and still equals the .tmp length.
                if (r.mTask != token) {
                    break;
                }
                out.write(buf, 0, n);
                r.mByteCompleted += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL) {
                    // Bytes per second over the interval: 60,000 bytes in 500 ms gives 60,000 *
                    // 1000 / 500 = 120,000.
                    notifyProgress(r, (r.mByteCompleted - lastBytes) * 1000 / (now - lastTime));
                    saveState(r);
                    lastTime = now;
                    lastBytes = r.mByteCompleted;
                }
            }
            out.close();
            // Stopped or restarted: only the bytes so far are saved, since the stopping call
            // already set the state.
            if (r.mTask != token) {
                saveState(r);
                return;
            }
            // Without a known length the byte count becomes the total, so progress reads 100.
            if (r.mSizeTotal == 0) {
                r.mSizeTotal = r.mByteCompleted;
            }
            // The old file at dst is removed before the rename; a failed rename fails the run.
            dst.delete();
            if (!tmp.renameTo(dst)) {
                throw new IOException("cannot rename " + tmp);
            }
            notifyProgress(r, 0);
            // onCompleted broadcasts only when this run still owned the request.
            if (setState(r, token, DownloadRequest.STATE_COMPLETED, 0)) {
                WinLog.t(TAG, "downloaded " + dst);
                onCompleted(r);
            }
        } catch (IOException e) {
            WinLog.e(e);
            // result -1 marks the failure for listeners; the .tmp file stays, so a resumed start
            // continues from it unless a 416 deleted it.
            setState(r, token, DownloadRequest.STATE_FAILED, -1);
        } finally {
            // Runs on every exit, including the early returns after a lost token.
            UtilsClose.close(in);
            UtilsClose.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sets the state unless token is given and no longer owns the request (it was stopped or
     * restarted). A final state releases the request.
     */
    private boolean setState(DownloadRequest r, Object token, int state, int result) {
        synchronized (r) {
            // Only the run holding the current token may change state; stop passes null to bypass
            // this.
            if (token != null && r.mTask != token) {
                return false;
            }
            if (state == DownloadRequest.STATE_COMPLETED || state == DownloadRequest.STATE_FAILED) {
                // Completed or failed releases the token, so later calls from that run fail the
                // check.
                r.mTask = null;
            }
            r.mState = state;
        }
        // Saving and notifying happen outside the lock, so listeners can call back into the
        // manager without holding it.
        saveState(r);
        for (DownloadEventListener l : mEventListeners) {
            l.onReceiveDownloadEvent(r, state, result);
        }
        return true;
    }

    private void saveState(DownloadRequest r) {
        ContentValues cv = new ContentValues();
        cv.put("res_task_state", r.getState());
        cv.put("res_size", r.getSizeTotal());
        cv.put("res_completed", r.getByteCompleted());
        // Whole percent: 400,000 of 1,000,000 gives 40; an unknown total stores 0.
        cv.put("res_progress", r.getSizeTotal() > 0 ? (int) (r.getByteCompleted() * 100 / r.getSizeTotal()) : 0);
        mDBOperator.updateTaskRecord("_id=?", new String[]{String.valueOf(r.getModel().mDbId)}, cv);
    }

    private void notifyProgress(DownloadRequest r, long speed) {
        DownloadProgressListener l = mProgressListeners.get(r.getActualDownloadURL());
        if (l != null) {
            long total = r.getSizeTotal();
            long completed = r.getByteCompleted();
            // Seconds left by integer division: 600,000 remaining at 120,000 per second gives 5;
            // no speed or no total gives -1.
            long remain = speed > 0 && total > 0 ? (total - completed) / speed : -1;
            l.updateProgress(r, total, completed, speed, remain);
        }
    }

    private void onCompleted(DownloadRequest r) {
        DownloadItemModel m = r.getModel();
        String path = r.getStoredFilePath();
        Intent intent = new Intent();
        intent.putExtra(DownloadConstants.EXTRA_RESOURCE_PATH, path);
        // Types 11 and 12 match FileHelper's course-ware and web-content numbers; these go to the
        // unzip receiver with type and source URL.
        if (m.mFileType == 11 || m.mFileType == 12) {
            intent.setAction(DownloadConstants.getUnzipPkgAction());
            intent.putExtra(DownloadConstants.EXTRA_TYPE, m.mFileType);
            intent.putExtra(DownloadConstants.EXTRA_SRC_URL, m.mUrl);
        } else {
            intent.setAction(DownloadConstants.getDownloadFinishedAction());
        }
        send(intent);

        // The resource and news-filter broadcasts are sent in addition, after the first one, when
        // their conditions hold.
        if ("resource".equals(m.mCategory)) {
            intent = new Intent(DownloadConstants.getResourceDownloadAction());
            intent.putExtra(DownloadConstants.EXTRA_RESOURCE_PATH, path);
            intent.putExtra(DownloadConstants.EXTRA_RESOURCE_VERSION, m.mVersion);
            send(intent);
        }
        if (!TextUtils.isEmpty(m.mTags)) {
            intent = new Intent(DownloadConstants.getNewsFilterAction());
            intent.putExtra(DownloadConstants.EXTRA_TAGS, m.mTags);
            send(intent);
        }
    }

    /**
     * Sent within the app, so the app's receivers declared in the manifest get it too.
     */
    private void send(Intent intent) {
        // setPackage limits delivery to this app's package.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
