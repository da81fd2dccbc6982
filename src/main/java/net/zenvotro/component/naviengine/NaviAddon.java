/*
 * Offers to download an addon's install package: doDownloadAddon checks the action's download URL,
 * asks the user to confirm, then starts the download and shows its progress.
 */
package net.zenvotro.component.naviengine;

import android.app.Activity;
import android.text.TextUtils;

import net.zenvotro.component.R;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.component.widget.WinDownloadProgress;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;

/**
 * 插件未安装时: 询问后从动作的下载地址下载安装包, 并显示下载进度
 */
public class NaviAddon {

    /** DownloadManager 的文件类型: 应用安装包 */
    private static final int FILE_TYPE_APK = 10;

    private Activity mActivity;
    private ResourceObjAction mAction;

    public NaviAddon(Activity activity, ResourceObjAction action) {
        mActivity = activity;
        mAction = action;
    }

    /**
     * With no URL the user only sees a toast and no dialog opens.
     */
    public void doDownloadAddon() {
        final String url = mAction.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            WinToast.show(mActivity, R.string.addon_no_download_url);
            return;
        }
        WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
        // The confirm message is filled in with the action's name.
        wdp.msgTxt = mActivity.getString(R.string.addon_download_confirm, mAction.getName());
        // Runs only when the user confirms; url is final so this inner class can read it.
        wdp.onOK = new Runnable() {
            @Override
            public void run() {
                DownloadManager dm = DownloadManager.getDownLoadManager(mActivity.getApplicationContext());
                // The package is saved under DirConstants.DEFAULT_APP_DIR as file type 10
                // (FILE_TYPE_APK); the returned request drives the progress dialog.
                DownloadRequest request = dm.startImmediateTask(url, FILE_TYPE_APK, DirConstants.DEFAULT_APP_DIR);
                new WinDownloadProgress(mActivity, request).show();
            }
        };
        WinDialogHelper.showConfirmDialog(mActivity, wdp);
    }
}
