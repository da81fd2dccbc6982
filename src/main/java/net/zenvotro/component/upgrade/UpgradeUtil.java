/*
 * Checks for a newer build of the running app and drives the dialogs that offer it.
 * checkUpgradeInBg sends a protocol 301 request behind a progress dialog. The result arrives in
 * onProtocolResult, which hides that dialog and then either reports the outcome or hands the
 * offered package to doChecked. checkUpgrade instead reads the last stored 301 record from the
 * local database, picks the entry for this app's package and calls doChecked without the "already
 * newest" notice. doChecked either offers a newer archive that was already downloaded for
 * installing, or offers to start a download thread.
 */
package net.zenvotro.component.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

import net.zenvotro.component.Project;
import net.zenvotro.component.R;
import net.zenvotro.component.naviengine.NaviEngineBase;
import net.zenvotro.component.protocol.p3xx.WinProtocol301;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.db.BaseDBColumns;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.download.upgrade.UpgradeThread;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;

public class UpgradeUtil extends WinUnProguard implements WinProtocolBase.onResultCallback {
    /**
     * Host activity for every dialog, string lookup and jump. It is also where the progress dialog
     * starts its search for a top-level parent.
     */
    private Activity mActivity;
    /**
     * Built lazily by showProgressDialog and set back to null after a dismiss, so each hide and
     * show pair may create a new dialog.
     */
    private WinCrmProgressDialog mProgressDialog;
    /**
     * Kept so the result callback can read the update info from the same request object that
     * produced it.
     */
    private WinProtocol301 mProto301;
    private static final String TAG = UpgradeUtil.class.getSimpleName();

    public UpgradeUtil(Activity activity) {

        mActivity = activity;
    }

    /**
     * The dialog is attached to the outermost parent activity, found by walking getParent until it
     * returns null, so an activity hosted inside another still shows it on the top-level window. A
     * failure of show is only logged.
     */
    private void showProgressDialog() {

        if (mProgressDialog == null) {

            Activity activity = mActivity;
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }

            mProgressDialog = new WinCrmProgressDialog(activity, 0, R.string.download_check_app_upd);
        }

        if (!mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            }
            catch (Exception e) {
                WinLog.e(e);
            }
        }
    }

    private void hideProgressDialog() {

        // Nothing is dismissed once the activity is destroyed; clearing the field makes the next
        // show build a new dialog.
        if (mActivity != null && !mActivity.isDestroyed()) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * The callback is registered before the request is sent so that the result reaches
     * onProtocolResult, which reads mProto301. Calling this again replaces that object.
     */
    public void checkUpgradeInBg() {

        showProgressDialog();

        mProto301 = new WinProtocol301(mActivity);
        mProto301.setCallback(this);
        mProto301.sendRequest(true);
    }

    /**
     * Handling is deferred to a ForeTask. Its onFore hides the progress dialog and then chooses by
     * response.mError: 0 is a valid answer, -1 shows the shared error text for that code, and any
     * other value shows a check-failed message.
     */
    @Override
    public void onProtocolResult(final int type, final Response response, String responseInfo) {
        new ForeTask() {

            @Override
            public void onFore() {
                
                hideProgressDialog();

                if (response.mError == 0) {
                    // When an update is flagged but no apk info comes back, nothing is shown at
                    // all. Otherwise doChecked runs with nf true so that an up-to-date result is
                    // announced.
                    if (mProto301.isNeedUpdate()) {
                        G301UpdateModel.ApkInFo info = mProto301.getNewApkInfo();
                        if (null!=info) {
                            doChecked(info, getVersionName(), mProto301.getG301Model(), true);
                        }

                    } else {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.titleTxt = mActivity.getString(R.string.download_app_title);
                        wdp.cancelable = true;
                        wdp.msgTxt = mActivity.getString(R.string.download_app_isnew);
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    }
                } else if (response.mError == -1) {
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.titleTxt = mActivity.getString(R.string.download_app_title);
                    wdp.cancelable = true;
                    wdp.msgTxt = ErrorInfoConstants.getErrMsg(-1);
                    WinDialogHelper.showMessageDialog(mActivity, wdp);
                } else {
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.titleTxt = mActivity.getString(R.string.download_app_title);
                    wdp.cancelable = true;
                    wdp.msgTxt = mActivity.getString(R.string.download_check_app_fail);
                    WinDialogHelper.showMessageDialog(mActivity, wdp);
                }
            }
        }.start();
    }

    public void checkUpgrade() {

        String selection = "type=?";
        String[] selectionArgs = new String[]{String.valueOf(301)};

        // Begin the query.
        G301UpdateModel model = new G301UpdateModel();
        Cursor cursor = BaseDBOperator.getInstance(mActivity).getInfoRecord(BaseDBColumns.INFO_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is parsed. With no row, or a null content column,
                // the model is left as it was freshly built.
                cursor.moveToFirst();
                String content = cursor.getString(cursor.getColumnIndex("content"));
                if (content != null) {
                    model.instance(content);
                }

            }
            cursor.close();
        }

        G301UpdateModel.ApkInFo apkInfo = null;
        // Only the entry whose package name equals this app's is used. If none matches, the method
        // ends silently.
        for (G301UpdateModel.ApkInFo ai : model.mApkInFos) {
            if (ai.mPackageName.equals(mActivity.getPackageName())) {
                apkInfo = ai;
                break;
            }
        }

        if (apkInfo != null) {
            // nf is false, so a cached check that finds no newer version shows nothing.
            this.doChecked(apkInfo, getVersionName(), model, false);
        }
    }

    private String getVersionName() {
        return UtilsApplication.getApplicationVersion(mActivity.getApplicationContext());
    }

    /**
     * nf decides whether the "already newest" message appears when no update is needed. The
     * offered version is trimmed and then compared against versionName by
     * UpgradeThread.needUpdate.
     */
    private void doChecked(final G301UpdateModel.ApkInFo apkInfo, String versionName, final G301UpdateModel model,
                           boolean nf) {
        if (UpgradeThread.needUpdate(versionName, apkInfo.mVersion.trim())) {

            final String path = DownloadSharedHelper.getUpgradePath(mActivity);
            String desc = apkInfo.mTips;

            if (!TextUtils.isEmpty(desc)) {
                // Tips carry escaped line breaks as text. For example, the two characters
                // backslash and n become a real newline.
                desc = desc.replace("\\r", "\r").replace("\\n", "\n");
            }

            String appVersion = null;

            // An earlier download at the upgrade path is checked by reading its version. A file
            // whose version cannot be read is deleted, which leaves appVersion empty so the
            // download branch is taken.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    appVersion = UtilsApplication.getApkVersion(mActivity.getApplicationContext(), path);
                    if (TextUtils.isEmpty(appVersion)) {
                        UtilsFile.delFile(file);
                    }
                }
            }

            // The install branch runs only when the downloaded archive is itself newer than the
            // running app. Example: running 1.0, downloaded 1.2, server offering 1.3. Here 1.2
            // still counts, but because it differs from 1.3 the server's tips are dropped and the
            // generic ticker text is shown.
            if (!TextUtils.isEmpty(appVersion) && UpgradeThread.needUpdate(versionName, appVersion)) {
                if ((!TextUtils.equals(appVersion, apkInfo.mVersion))) {
                    desc = null;
                }
                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                wdp.msgTxt = desc != null ? desc : mActivity.getString(R.string.download_app_ticker);
                wdp.cancelable = false;
                wdp.type = WinDialogHelper.WinConfirmDialogType.CANCEL_BTN_PLACED_ON_RIGHTTOP;
                wdp.okBtnTxt = mActivity.getString(R.string.upgrade_now);
                wdp.onOK = new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(path)) {
                            // OK opens the downloaded file through an intent built by FileHelper
                            // and forwarded by NaviEngineBase.
                            Intent intent = FileHelper.getOpenIntent(mActivity, path);
                            NaviEngineBase.doJumpForward(mActivity, intent);
                        }
                    }
                };

                WinDialogHelper.showConfirmDialog(mActivity, wdp);

            } else {
                // No usable downloaded archive exists here, so the dialog offers a download
                // instead. It shows the tips, or a default ticker when the tips are empty.
                String title = mActivity.getString(R.string.download_app_title);
                String txt = TextUtils.isEmpty(desc) ?
                        mActivity.getString(R.string.download_confirm_ticker):
                        desc;
                final int titleimageresid = UtilsResource.getDrawableResIdByName("upgradetitleicon");
                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                wdp.titleTxt = title;
                wdp.msgTxt = txt;
                wdp.type = WinDialogHelper.WinConfirmDialogType.CANCEL_BTN_PLACED_ON_RIGHTTOP;
                wdp.titleLeftIcon = titleimageresid;
                // For this project variant the message scrolls, and both buttons get texts looked
                // up by resource name.
                if (Project.isGskedp()) {
                    wdp.type = WinDialogHelper.WinConfirmDialogType.SCROLLABLE_MSG;
                    wdp.okBtnTxt = mActivity.getString(UtilsResource.getStringResIdByName("upgrade_right_txt"));
                    wdp.cancelBtnTxt = mActivity.getString(UtilsResource.getStringResIdByName("upgrade_left_txt"));
                }

                wdp.onOK = new Runnable() {

                    @Override
                    public void run() {
                        // OK shows a toast and starts an UpgradeThread on the whole model, not
                        // only on the matched entry.
                        WinToast.show(mActivity, R.string.download_app_now);
                        UpgradeThread thread = new UpgradeThread(model, true);
                        thread.start();
                    }
                };

                WinDialogHelper.showConfirmDialog(mActivity, wdp);
            }

        } else {
            // Only the server-backed check passes nf true, and this dialog is not cancelable.
            if (nf) {
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.cancelable = false;
                wdp.titleTxt = mActivity.getString(R.string.download_app_title);
                wdp.msgTxt = mActivity.getString(R.string.download_app_isnew);
                WinDialogHelper.showMessageDialog(mActivity, wdp);
            }
        }
    }

}
