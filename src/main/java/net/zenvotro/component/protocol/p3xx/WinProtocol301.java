/*
 * Sends this app's package name and version as the protocol 301 request. On a success reply,
 * onResult parses the content into mModel and stores the raw text through
 * BaseDBOperator.saveInfoRecord under the protocol id. getNewApkInfo, isNeedUpdate and
 * getUpdateUrl all read whatever onResult last put into mModel. getNewApkInfo finds the entry for
 * this package, isNeedUpdate compares that entry's version with the installed one, and
 * getUpdateUrl returns its url only when that comparison says to update.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.upgrade.UpgradeThread;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 升级检查: {"packageName","version"}, 返回 G301UpdateModel({"apks":[{packageName,version,tips,url}]}).
 * 返回中与本应用包名相同且版本更高的一项即为新版本. 返回内容缓存在 info 表(type 301).
 */
public class WinProtocol301 extends WinProtocolBase {

    private static final String PACKAGE_NAME = "packageName";
    private static final String VERSION = "version";

    private G301UpdateModel mModel = new G301UpdateModel();

    public WinProtocol301(Context context) {
        super(context);
        PROTOCOL_ID = 301;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(PACKAGE_NAME, mContext.getPackageName());
            json.put(VERSION, getAppVersion());
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        // Any nonzero error code leaves both mModel and the stored record untouched.
        if (response.mError == 0) {
            mModel.instance(response.mContent);
            // 缓存到 info 表, 进入主界面时的升级检查读它
            BaseDBOperator.getInstance(mContext).saveInfoRecord(PROTOCOL_ID, response.mContent);
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    public G301UpdateModel getG301Model() {
        return mModel;
    }

    /**
     * @return 本应用的安装包信息, 没有时为 null
     */
    public G301UpdateModel.ApkInFo getNewApkInfo() {
        // Returns the first entry whose package name equals this app's. With entries [other, this]
        // it returns the second; entries for other packages are skipped.
        for (G301UpdateModel.ApkInFo info : mModel.mApkInFos) {
            if (mContext.getPackageName().equals(info.mPackageName)) {
                return info;
            }
        }
        return null;
    }

    public boolean isNeedUpdate() {
        G301UpdateModel.ApkInFo info = getNewApkInfo();
        // UpgradeThread.needUpdate decides the version ordering, taking the installed version
        // first and the offered one second. With no matching entry the result is false.
        return info != null && UpgradeThread.needUpdate(getAppVersion(), info.mVersion);
    }

    /**
     * @return 需要升级时新版本的下载地址, 否则为 null
     */
    public String getUpdateUrl() {
        // getNewApkInfo cannot be null in the true branch, because isNeedUpdate has just confirmed
        // a matching entry.
        return isNeedUpdate() ? getNewApkInfo().mUrl : null;
    }
}
