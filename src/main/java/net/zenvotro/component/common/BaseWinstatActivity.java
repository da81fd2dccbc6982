/*
 * Base activity with automatic statistics: onCreate removes the title bar and reads the bundledata
 * extra into tree code, FC code, resource data and the dectorView flag. A single progress dialog
 * is shared by the show and hide helpers, and ForeTask posts hiding and toasts to the UI thread so
 * worker threads can call them. The back key goes to NaviEngine.doJumpBack instead of the default
 * finish.
 */
package net.zenvotro.component.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import net.zenvotro.component.R;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * 支持自动统计的activity基类
 * @see WinStatBaseActivity
 */
public class BaseWinstatActivity extends WinStatBaseActivity {

    private static final String TAG = BaseWinstatActivity.class.getSimpleName();
    protected Activity mActivity;
    protected ResourceObjData mResData;
    protected boolean mDectorView = false;
    protected String mFcCode;
    protected String mTreeCode = "";
    private WinCrmProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before any content is set, so subclasses set their layout
        // after this onCreate returns.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
        getBundleData();
    }

    private void getBundleData() {
        // A bundle without treecode sets mTreeCode to null, replacing its empty default; an empty
        // code, a code not in the database or bad JSON leaves mResData null, and the failures are
        // only logged.
        Bundle bundle = getIntent().getBundleExtra("bundledata");
        if(bundle != null) {
            mTreeCode = bundle.getString("treecode");
            mFcCode = bundle.getString("fccode");
            if(!TextUtils.isEmpty(mTreeCode)) {
                try {
                    ResourceObject ro = ResourceObject.get(mTreeCode);
                    mResData = ro.getResData();
                } catch (JSONException e) {
                    WinLog.e(e);
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                }
            }
            
            mDectorView = bundle.getBoolean("dectorView", false);
        }
    }

    /**
     * 在进行云端接口的请求时在UI线程先调用该函数来显示进度条
     * @see invoke this function in ui thread.
     */
    public void showProgressDialog() {
        // The dialog is created once and reused, so its text stays as first chosen until
        // hideProgressDialog discards the dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new WinCrmProgressDialog(
                this, 0, R.string.start_activity_waiting);
        }

        // Nothing is shown while the activity is finishing, and a failing show is only logged.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
    }

    /**
     * 在进行云端接口的请求时在UI线程先调用该函数来显示对应的进度条
     * 等待下文文字可选
     * @see invoke this function in ui thread.
     */
    public void showProgressDialog(int resid) {
        // If a dialog already exists, resid is ignored; a new text only takes effect after
        // hideProgressDialog has cleared the old dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new WinCrmProgressDialog(this, 0, resid);
        }

        if (!mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
    }

    /**
     * 直接在UI线程隐藏进度条对话框
     */
    public void hideProgressDialog() {
        if (!isDestroyed() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Dropping the dialog after dismissing means the next show call builds a fresh one
            // with its own text.
            mProgressDialog = null;
        }
    }

    /**
     * 在其他线程请求隐藏进度条
     * UI线程自动分发
     */
    public void hideProgressDialogOnUi() {
        new ForeTask() {
            @Override
            public void onFore() {
                hideProgressDialog();
            }
        }.start();
    }

    /**
     * 可以在其他线程使用的Toast函数
     *
     * @param alertstr
     */
    public void toastInUi(final String alertstr) {
        new ForeTask() {
            @Override
            public void onFore() {
                WinToast.show(BaseWinstatActivity.this, alertstr);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回
        boolean result = false;
        // Back always reports handled, so leaving the screen depends on NaviEngine.doJumpBack.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            NaviEngine.doJumpBack(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * 将当前账号的baid设为统计用户ID
     */
    protected void setLorealBaid() {
        setUserId(AccountHelper.getInstance(this).getBaid(null));
    }
}
