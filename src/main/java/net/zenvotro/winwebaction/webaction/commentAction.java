/*
 * Opens the native comment screen for the article currently shown, or sends the user to login
 * first. The content id, content directory and page code are read from TempData, so they must
 * already be stored there when cordova is called. The jsbridge path is not handled and returns
 * false.
 */
package net.zenvotro.winwebaction.webaction;

import android.content.Intent;

import java.io.File;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.TempData;
import net.zenvotro.wincrm.frame.contentmgr.activity.Comments_Activity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

import org.json.JSONArray;
import org.json.JSONException;

public class commentAction extends BaseWebAction {

    private final static String TAG = commentAction.class.getSimpleName();
    /**
     * Holds the fccode read by goToLogin; it is set only when a login is needed.
     */
    protected String mFcCode;
    /**
     * Request codes sent with the comment and login launches, so the returned results can be told
     * apart.
     */
    private static final int WEB_TO_COMMENT = 1;
    private static final int RESULT_LOGIN = 2;

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {
        comment();
        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        return false;
    }

    public void comment() {
        // When the user is not logged in, only the login screen opens; this call does not open the
        // comment screen once login returns.
        if (!WinUserManager.getUserManager(mActivity).isLogin()) {
            goToLogin();
        } else {
            Intent intent = new Intent(mActivity, Comments_Activity.class);

            String mContentId = TempData.getString("contentid");
            intent.putExtra("mContentId", mContentId);
            String mWebPageDir = TempData.getString("contentdir");
            intent.putExtra("sharecontent", getArticleName(mWebPageDir));
            mActivity.startActivityForResult(intent, WEB_TO_COMMENT);
        }
    }

    /**
     * 跳转到登录页面
     */
    private void goToLogin() {
        Intent intent = new Intent(mActivity, FC_2132_Login.class);
        // 获取登录页面所需的参数信息
        mFcCode = TempData.getString("fccode");
        intent.putExtra("pfc", mFcCode);
        NaviEngine.doJumpForwardWithResult(mActivity, intent, RESULT_LOGIN, 0);
    }

    /**
     * Returns the last path segment, ignoring one trailing separator. With '/' as separator,
     * 'a/b/article/' first becomes 'a/b/article' and then 'article'. A plain 'article' stays
     * 'article', because lastIndexOf gives -1 and substring starts at 0.
     */
    private String getArticleName(String mWebPageDir) {

        if(mWebPageDir.endsWith(File.separator)) {
            int index = mWebPageDir.lastIndexOf(File.separator);
            mWebPageDir = mWebPageDir.substring(0, index);
        }
        return mWebPageDir.substring(mWebPageDir.lastIndexOf(File.separator) + 1);

    }
}
