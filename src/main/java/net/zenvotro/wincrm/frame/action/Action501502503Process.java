/*
 * Turns actions of type 501, 502 and 503, which carry a message, into system notifications. The
 * type only picks the alert defaults: 501 flashes the lights, 502 adds sound, 503 adds sound and
 * vibration. The action's page decides what tapping the notification opens: a web content screen,
 * a downloaded file found by its MD5, or the start screen. For the two Pfizer project variants,
 * actions arriving when the user has no children on record are deleted from the action table
 * instead of shown.
 */
package net.zenvotro.wincrm.frame.action;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.main.StartFragmentActivity;

public class Action501502503Process extends ActionProcess {
    public static final String KEY_MSG = "key_msg";
    public static final String KEY_EXTEND_CODE = "key_extend_code";
    public static final String KEY_TREECODE = "key_treecode";
    /**
     * Separates the tree code from the extend code in an action's page; see notification.
     */
    private static final String EXTEND_SPLIT = "$";

    private static final String TAG = Action501502503Process.class
            .getSimpleName();
    private WinNotificationManager mNoficationManager = WinNotificationManager
            .getInstance(WinCRMApp.getApplication());

    @Override
    public int getType() {
        return 501;
    }

    @Override
    public boolean processAction(int actionType, ActionItemModel actionItem, Object data) {

        boolean result = true;

        String msg = actionItem.mMsg;
        String page = actionItem.mPage;

        if (msg == null) {
            WinLog.t("action without message, error");
            return false;
        } else {
            if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                // The record is deleted by its hash code, so the action is not processed again
                // later.
                if (!hasUserChild()) {
                    String where = "hashcode=?";
                    String[] args = {actionItem.mHashCode};
                    BaseDBOperator.getInstance(WinCRMApp.getApplication()).deleteActionRecord(where, args);

                    return result;
                }
            }

            // page gets a root-tree-code fallback here, but notification reads actionItem.mPage
            // again and does not see it.
            if (TextUtils.isEmpty(page)) {
                page = ResourceObjBase.getRootTreeCode();
            }
            int defaults = Notification.DEFAULT_LIGHTS;
            switch (actionType) {
                case 501:
                    break;

                case 503:
                    // Falls through to 502 on purpose, so 503 gets lights, vibration and sound.
                    defaults |= Notification.DEFAULT_VIBRATE;
                case 502:
                    defaults |= Notification.DEFAULT_SOUND;
                    break;

                default:
                    return result;
            }
            WinLog.t("page==" + page);
            notification(defaults, msg, StartFragmentActivity.class, null, actionItem);
        }

        return result;
    }

    /**
     * True only when a user is logged in and the child record has at least one child.
     */
    private boolean hasUserChild() {
        boolean res = false;
        WinUserManager manager = WinUserManager.getUserManager(WinCRMApp.getApplication());
        WinUserInfo u = manager.getUserInfo();
        if (u != null) {
            UserInfoWithChilds uwc = manager.getUserChild();
            if (uwc != null) {
                List<UserInfoWithChilds.Child> childs = uwc.getChilds();
                if (childs != null && !childs.isEmpty()) {
                    res = true;
                }
            }
        }

        return res;
    }

    private void notification(int defaults, String strInfo, Class<?> pendCls, ResourceObject ro,
                              ActionItemModel actionItem) {

        Intent notifiIntent = new Intent();
        // A random MIME type makes each intent unequal under Intent.filterEquals, so
        // FLAG_UPDATE_CURRENT does not make different notifications share one PendingIntent.
        notifiIntent.setType(UUID.randomUUID().toString());
        String contentUrl = null;
        notifiIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifiIntent.putExtra(KEY_MSG, actionItem.mMsg);

        String page = actionItem.mPage;
        if (!TextUtils.isEmpty(page)) {
            page = actionItem.mPage;
            // For "abc$xyz" the tree code becomes "abc" and the extend code "xyz"; with no "$",
            // the whole page is the tree code and the extend code is null.
            int index = page.indexOf(EXTEND_SPLIT);
            if (index != -1) {
                contentUrl = page.substring(index + 1);
                page = page.substring(0, index);
            }
            notifiIntent.putExtra(KEY_EXTEND_CODE, contentUrl);
            notifiIntent.putExtra(KEY_TREECODE, page);
        }

        if (actionItem.isPageTypeWeb()) {
            Class<?> pendCls2 = WinCordovaHelper.getWebContentActivity();
            if (pendCls2 != null) {
                pendCls = pendCls2;
            }

            notifiIntent.putExtra("islocal", false);
            notifiIntent.putExtra("contenttitle", WinCRMApp.getApplication().getString(R.string.lookup_msg));
            // Web pages get the full unsplit page as their content directory.
            notifiIntent.putExtra("contentdir", actionItem.mPage);

        } else if (actionItem.isPageTypeContent()) {
            // For content pages, the page value is the MD5 used to look up the downloaded item.
            String md5 = actionItem.mPage;
            String filePath = null;

            DownloadDBOperator downloadDBOperator = DownloadDBOperator
                    .getDownloadDBOperator(WinCRMApp.getApplication());
            Cursor cursor = downloadDBOperator.getDownloadItemByMD5(md5);
            DownloadRequest downloadObj = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    downloadObj = downloadDBOperator.mappingToRequest(cursor);
                    filePath = downloadObj.getStoredFilePath();
                }
                cursor.close();
            }

            // A downloaded file replaces the intent with the file's open intent, which drops the
            // extras set above. pendCls is cleared, so no class or parent stack is added.
            if (filePath != null) {
                notifiIntent = FileHelper.getOpenIntent(
                        WinCRMApp.getApplication(), filePath);
                pendCls = null;
            }
        } else if (actionItem.isPageTypeNOAction()) {
            pendCls = StartFragmentActivity.class;
        }

        else {
            // Other page types keep the class passed in by the caller; without one, nothing is
            // shown.
            if (pendCls == null) {
                return;
            }
        }

        if (pendCls != null) {
            notifiIntent.setClass(WinCRMApp.getApplication(), pendCls);
        }

        // The parent stack from pendCls makes Back from the opened screen go to its declared
        // parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(WinCRMApp.getApplication());
        if (pendCls != null) {
            stackBuilder.addParentStack(pendCls);
        }
        stackBuilder.addNextIntent(notifiIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        int flag = 16;
        Bitmap images = BitmapFactory.decodeResource(WinCRMApp.getApplication().getResources(), R.drawable.ic_launcher);
        Notification ntf;
        // Jelly Bean and later go through a PendingIntent on the alert notification; older
        // versions pass the raw intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ntf = mNoficationManager.createAlertNotification(images,
                    R.drawable.ic_launcher, strInfo, 100L, WinBase
                            .getAppnameString(), "", strInfo,
                    WinBase.getAppnameString(), strInfo,
                    resultPendingIntent, flag,
                    defaults);
        } else {
            ntf = mNoficationManager.createNotification(images,
                    R.drawable.ic_launcher, strInfo, 100L, WinBase
                            .getAppnameString(), strInfo, notifiIntent, 16);
        }

        if (flag == 32) {
            mNoficationManager.updateStaticNotification();
        }
        mNoficationManager.showNotification(ntf);
    }

    @Override
    public int getPriority() {
        return 50;
    }
}
