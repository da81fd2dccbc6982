/*
 * Runs an execute-type resource node: the class the FC/FV map gives for the node's FC code is
 * created by reflection and runs the node when it is a LocalFCExecutor; otherwise the callback
 * runs it.
 */
package net.zenvotro.component.naviengine;

import android.app.Activity;
import android.text.TextUtils;

import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 执行 execute 类型的动作: FC 映射到的本地 FC 类(LocalFCExecutor)先执行;
 * 没有这个类或它未处理(返回 false)时交给回调.
 */
public class NaviExecutor {

    private static final String TAG = NaviExecutor.class.getSimpleName();

    private Activity mActivity;
    private ResourceObject mResObj;
    private NaviExecuteCallback mCallback;

    public NaviExecutor(Activity activity, ResourceObject resObj, NaviExecuteCallback callback) {
        mActivity = activity;
        mResObj = resObj;
        mCallback = callback;
    }

    public void execute() {
        boolean handled = false;
        // An empty or missing mapping skips reflection and goes straight to the callback.
        String clsName = FcFvXMLManager.getInstance().getOneFC(mResObj.getFCCode());
        if (!TextUtils.isEmpty(clsName)) {
            try {
                Object obj = Class.forName(clsName).newInstance();
                if (obj instanceof WinLocalFCHelper.LocalFCExecutor) {
                    handled = ((WinLocalFCHelper.LocalFCExecutor) obj).execute(mActivity, mResObj);
                } else {
                    WinLog.t(TAG, "not a local fc", clsName);
                }
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
        // With a null callback an unhandled node is left unrun.
        if (!handled && mCallback != null) {
            mCallback.execute(mResObj);
        }
    }
}
