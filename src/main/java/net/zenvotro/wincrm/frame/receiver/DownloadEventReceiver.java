/*
 * Reacts to download-related broadcasts by dispatching on the intent action. The news filter
 * branch resolves tags into tree codes and merges them into a stored "|"-separated list. The unzip
 * branch hands its work to a single background thread, which records the target folder, decrypts,
 * opens the package by type, and then broadcasts that the download finished. A new resource
 * version queues an update job and, only if the app is running, posts a notification whose tap
 * broadcasts back to this receiver. That branch moves to the home screen and, 500 ms later, starts
 * the pending update task or relaunches the app.
 */
package net.zenvotro.wincrm.frame.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.component.cryptofile.CryptoFileManager;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.updater.ResourceUpdater;
import net.zenvotro.component.resmgr.updater.UpdateTask;
import net.zenvotro.winbase.constant.ActionConstant;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.contentshare.courseware.CourseWareFileManager;
import net.zenvotro.wincrm.frame.contentshare.courseware.model.CourseWareModel;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentFileManager;

/**
 * Handles five actions: news filter tags, unzipping a package, a new resource tree version, a
 * tap on the update notification, and the alarm that retries a deferred update.
 */
public class DownloadEventReceiver extends BroadcastReceiver {

    private final static String TAG = DownloadEventReceiver.class.getSimpleName();

    /**
     * One worker thread per receiver instance, so queued unzip jobs run one at a time in arrival
     * order; priority 4 is one step below Thread.NORM_PRIORITY.
     */
    private ExecutorService mExecutorService =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(4);
            return t;
        }
    });

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (DownloadConstants.getNewsFilterAction().equals(action)) {
            String tagString = intent.getStringExtra("tags");
            if (!TextUtils.isEmpty(tagString)) {
                // | ==> \\|
                String[] tags = tagString.split("\\|");
                List<String> codesList = new ArrayList<String>();
                if (tags != null && tags.length > 0) {
                    for (String tag : tags) {
                        // Each tag may map to several tree codes, and the codes from all tags are
                        // concatenated without removing duplicates between them.
                        List<String> codes = ResourceLoader.getAllFiltersTreeCode(context, tag);
                        if (codes != null && codes.size() > 0) {
                            codesList.addAll(codes);
                        }
                    }
                }

                // Merges the new codes into the stored "|"-separated list. A code counts as
                // already present only when it matches a whole stored entry.
                String treecodes = WinBaseShared.getShared(context, "key_news_treecode");

                StringBuilder sb = new StringBuilder();
                // Example: with "A|B" stored and new codes [B, C], "|A|B|" contains "|B|" so B is
                // skipped, while "|C|" is not found, giving "A|B|C". New codes are checked only
                // against the stored string, so [C, C] would add C twice.
                if(treecodes != null) {
                    sb.append(treecodes);
                    for (String code : codesList) {
                        if (!("|" + treecodes + "|").contains("|" + code + "|")) {
                            sb.append("|");
                            sb.append(code);
                        }
                    }
                } else {
                    // With nothing stored, every code gets a leading "|", so [A, B] is saved as
                    // "|A|B".
                    for (String code : codesList) {
                        sb.append("|");
                        sb.append(code);
                    }
                }
                // Written even when no codes were found: the stored value then stays the same, or
                // becomes "" when nothing was stored before.
                WinBaseShared.setShared(context, "key_news_treecode", sb.toString());
            }
        } else if (DownloadConstants.getUnzipPkgAction().equals(action)) {

            String path = intent.getStringExtra("path");
            // Types 11 and 12 select the course-ware and web-content managers in UnzipRunnable.
            // The default 99 matches neither, so a null folder is recorded and the decrypted file
            // is not opened.
            int type = intent.getIntExtra("type", 99);
            String url = intent.getStringExtra("url");
            mExecutorService.execute(new UnzipRunnable(context, path, type, url));
        } else if (DownloadConstants.getResourceDownloadAction().equals(action)) {
            String path = intent.getStringExtra("path");

            // The version defaults to 0 when the extra is missing. It is passed to the update job
            // together with the path, whether or not the app is running.
            int version = intent.getIntExtra("ver", 0);

            WinLog.t("now launch a new task to update the json tree!!!, target version is: " + version);

            ResourceUpdater.getInstance(context).addNormalUpdateJob(version, path);

            // When the app is not running, only the job is queued and no notification is shown.
            if (UtilsApplication.appIsRunning(context))
            {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent bintent = new Intent();
                bintent.setAction("cyridex.net.zenvotro.action.ACTION_RES_START_UPDATE");
                // Tapping the notification sends ACTION_RES_START_UPDATE, which the next branch
                // handles. With request code 0 and FLAG_UPDATE_CURRENT, a later notification
                // reuses the same PendingIntent.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, bintent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification n = WinNotificationManager.getInstance(context)
                        .createAlertNotification(null, R.drawable.ic_launcher, context.getString(R.string.immediate_updates_ticker),
                                15000L,  context.getString(R.string.immediate_updates_title), null, null,
                                context.getString(R.string.immediate_updates_title),
                                context.getString(R.string.immediate_updates_content), pIntent,
                                Notification.FLAG_AUTO_CANCEL, Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                WinNotificationManager.getInstance(context).showNotification(n);
            }
        } else if ("cyridex.net.zenvotro.action.ACTION_RES_START_UPDATE".equals(action)) {
            // Sends the user to the home screen first; the update decision runs 500 ms later
            // through the UI thread handler.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMain);

            UtilsThread.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Looks up the updater through the application object rather than the
                    // broadcast context. When a task exists but is already updating, neither
                    // branch below runs, and the tap only leaves the app.
                    ResourceUpdater updater = ResourceUpdater.getInstance(WinCRMApp.getApplication());
                    UpdateTask task = updater.getTask();

                    // 有待执行且未在更新的任务时,显示更新进度并开始更新
                    if ((task != null) && (!updater.isUpdating()))
                    {
                        task.enableShowProgress(true);
                        task.start();
                    }
                    // 当前任务为空，则显示第一个页面
                    else if (task == null) {
                        WinCRMApp.getApplication().startActivity(UtilsApplication.getAppIntent());
                    }
                }
            }, 500);
        } else if (ActionConstant.UPDATE_ACTION.equals(action)) {
            // the alarm UpdateTask.start() set while the app was in front: try the waiting update again
            UpdateTask task = ResourceUpdater.getInstance(context).getTask();
            // If no task is waiting, the alarm does nothing.
            if (task != null) {
                task.start();
            }
        }
    }

    /**
     * Captures the broadcast's values at construction. The download database helper is also
     * fetched then, on the broadcast thread, while run() executes on the worker thread.
     */
    private class UnzipRunnable implements Runnable {

        private Context mContext;
        private DownloadDBOperator mDownloadDBOperator;
        private String mPath;
        private int mType;
        private String mUrlString;

        public UnzipRunnable(Context context, String path, int type, String url) {
            mContext = context;
            mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
            mPath = path;
            mType = type;
            mUrlString = url;
        }

        @Override
        public void run() {
            String dstPath = null;
            switch (mType) {
                case 11:
                    dstPath = CourseWareFileManager.getInstance(mContext).getFileDstPath(mPath);
                    break;
                case 12:
                    dstPath = WebContentFileManager.getInstance(mContext).getFileDstPath(mPath);
                    break;
                default:
                    break;
            }

            // The folder is written to the download record whose res_url equals the url extra
            // before decryption starts, so it is stored even if decryption or opening fails later.
            ContentValues cv = new ContentValues();
            cv.put("res_unzip_dir", dstPath);

            String where = "res_url=?";
            String[] whereArgs = new String[]{mUrlString};

            mDownloadDBOperator.updateTaskRecord(where, whereArgs, cv);

            // The decrypted result dst is what gets opened, but the finished broadcast carries the
            // original mPath. Every onFail here is empty, so a failure at either step sends no
            // broadcast.
            CryptoFileManager.getInstance(mContext).decryptFile(mPath, new CryptoFileManager.IOpsListener() {

                @Override
                public void onSuccess(String path, String dst) {
                    switch (mType) {
                        case 11:
                            CourseWareFileManager.getInstance(mContext).openFile(dst, new CourseWareFileManager.IOpsListener() {

                                @Override
                                public void onSuccess(String zptPath, String dst, CourseWareModel zptModels) {

                                    fireDownloadFinishIntent(mContext, mPath);
                                }

                                @Override
                                public void onFail(String path) {

                                }
                            });
                            break;
                        case 12:
                            WebContentFileManager.getInstance(mContext).openFile(dst, new WebContentFileManager.IOpsListener() {

                                @Override
                                public void onSuccess(String path, String dst) {

                                    fireDownloadFinishIntent(mContext, mPath);
                                }

                                @Override
                                public void onFail(String path) {
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFail(String path) {
                }
            });
        }
    }

    /**
     * Listeners of the finished action receive, under the "path" extra, the same path that came
     * with the unzip intent.
     */
    private void fireDownloadFinishIntent(Context context, String path) {

        // fire a notify that the file has been decrypted and opened
        Intent intent = new Intent();
        intent.setAction(DownloadConstants.getDownloadFinishedAction());
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
    }
}
