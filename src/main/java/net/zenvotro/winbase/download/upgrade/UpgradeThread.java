/*
 * Picks the package entry for this app from the 301 model, starts an immediate download of its URL
 * and waits for that URL's final event. The listener is registered before the download starts, so
 * no event is missed. On completion it records the stored path in the shared preferences and, when
 * asked, opens the file with the system viewer. needUpdate is a separate static version
 * comparison.
 */
package net.zenvotro.winbase.download.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.math.BigInteger;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Downloads this app's package named in a 301 model into the apps dir and records it as the
 * upgrade path; optionally opens the installer when done.
 */
public class UpgradeThread extends Thread {

    private static final String TAG = UpgradeThread.class.getSimpleName();

    private G301UpdateModel mModel;
    private boolean mInstall;

    /**
     * @param install open the installer once the package is downloaded
     */
    public UpgradeThread(G301UpdateModel model, boolean install) {
        mModel = model;
        mInstall = install;
    }

    @Override
    public void run() {
        final Context context = WinBase.getApplication();
        G301UpdateModel.ApkInFo apk = null;
        // The first entry whose package name equals this app's is used; the others are ignored.
        for (G301UpdateModel.ApkInFo info : mModel.mApkInFos) {
            if (context.getPackageName().equals(info.mPackageName)) {
                apk = info;
                break;
            }
        }
        if (apk == null || TextUtils.isEmpty(apk.mUrl)) {
            WinLog.t(TAG, "no package to download");
            return;
        }

        final String url = apk.mUrl;
        final DownloadManager dm = DownloadManager.getDownLoadManager(context);
        // Events for every download reach this listener, so it filters by URL. It removes itself
        // after the completed or failed event; a pause keeps it registered for a later resume.
        dm.addDownloadEventListener(new DownloadEventListener() {
            @Override
            public void onReceiveDownloadEvent(DownloadRequest request, int eventType, int result) {
                if (!url.equals(request.getActualDownloadURL())) {
                    return;
                }
                if (eventType == DownloadRequest.STATE_FAILED) {
                    dm.removeDownloadEventListener(this);
                } else if (eventType == DownloadRequest.STATE_COMPLETED) {
                    dm.removeDownloadEventListener(this);
                    // Saved before the installer opens, so the path is kept even if opening fails.
                    DownloadSharedHelper.setUpgradePath(context, request.getStoredFilePath());
                    if (mInstall) {
                        try {
                            Intent intent = FileHelper.getOpenIntent(context, request.getStoredFilePath());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
                }
            }
        });
        // Type 10 is the package type and the dir is given explicitly; a live request for this URL
        // is restarted instead of duplicated.
        dm.startImmediateTask(url, 10, DirConstants.DEFAULT_APP_DIR);
    }

    /**
     * True when server is a higher version than current. Dot-separated parts are compared in
     * order, as numbers when both are digits, else as text; a missing part counts as 0.
     */
    public static boolean needUpdate(String current, String server) {
        String[] a = current == null ? new String[0] : current.trim().split("\\.");
        String[] b = server == null ? new String[0] : server.trim().split("\\.");
        // Current "1.9" against server "1.10": part 0 ties, part 1 compares 10 with 9 as numbers,
        // so true. "1.0" against "1" ties on every part, so false. "1.0a" against "1.0b" compares
        // "b" with "a" as text.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // BigInteger takes digit runs of any length, and leading zeros compare equal, so
                // "01" ties with "1".
                c = new BigInteger(y).compareTo(new BigInteger(x));
            } else {
                c = y.compareTo(x);
            }
            if (c != 0) {
                return c > 0;
            }
        }
        // Equal versions, including both null, give false.
        return false;
    }
}
