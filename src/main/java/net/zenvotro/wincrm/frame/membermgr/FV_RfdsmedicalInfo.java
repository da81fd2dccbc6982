/*
 * Shows the logged-in user's profile page: name and phone, plus duty and subject lines filled from
 * the user info's city and province, with "---" for any empty value or when no user info exists.
 * The title bar's back button returns through NaviEngine. The exit button asks for confirmation,
 * then logs out, resets stored login values and leaves the app. All views are built once in
 * onCreate, and onResume only restores the back button.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenvotro.component.fvview.AbstractFVView;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivityManager;
import net.zenvotro.wincrm.R;

/**
 * Rfds工作资料显示
 */
public class FV_RfdsmedicalInfo extends AbstractFVView {
    private View mRootV;
    private TextView mName;
    private TextView mPhone;
    private TextView mJob;
    private TextView mHome;
    private ImageView mHead;
    private TitleBarView mTitleBar;
    private View mExit;
    private WinUserInfo mUserInfo;
    /**
     * Shared-preference key that this view sets to true on exit; it is public so other code can
     * use the same key.
     */
    public static final String IS_SHOW = "is_show";

    /**
     * Activity results are ignored by this view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(final Activity activity, Bundle intent) {
        super.onCreate(activity, intent);
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        mRootV = mInflater.inflate(R.layout.wincrm_item_mmbr_rfdsinfo_layout, null);
        mTitleBar = (TitleBarView) mRootV.findViewById(R.id.title_bar);
        mHead = (ImageView) mRootV.findViewById(R.id.mmbr_head);
        mName = (TextView) mRootV.findViewById(R.id.mmbr_name);
        mPhone = (TextView) mRootV.findViewById(R.id.mmbr_phone);
        mJob = (TextView) mRootV.findViewById(R.id.mmbr_job);
        mHome = (TextView) mRootV.findViewById(R.id.mmbr_home);
        mExit = mRootV.findViewById(R.id.mmbr_exit);

        mTitleBar.setTitle(mActivity.getString(R.string.member_myinfo_title));
        mTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mActivity);
            }
        });
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WinDialogHelper.WinConfirmDialogParam param = new WinDialogHelper.WinConfirmDialogParam();
                param.titleTxt = mActivity.getString(R.string.notice);
                param.msgTxt = mActivity.getString(R.string.are_you_sure_to_exit);
                // On confirm, logout runs first; then the remember-password flag is turned off,
                // IS_SHOW is set, and account, password and org code are set to empty strings, all
                // before the whole app exits.
                param.onOK = new Runnable() {
                    @Override
                    public void run() {
                        WinUserManager.getUserManager(mActivity).logout(mActivity);
                        WinBaseShared.setShared(mActivity, "remmber_pwd_tag", false);
                        WinBaseShared.setShared(mActivity, FV_RfdsmedicalInfo.IS_SHOW,true);
                        WinBaseShared.setShared(mActivity, "account", "");
                        WinBaseShared.setShared(mActivity, "password", "");
                        WinBaseShared.setShared(mActivity, "key_org_code", "");
                        WinStatBaseActivityManager.exitAPP();
                    }
                };
                WinDialogHelper.showTwoBtnDialog(mActivity, param);
            }
        });
        // Placeholders are set first so the duty and subject lines still show their labels with
        // "---" when no user info exists.
        mJob.setText(mActivity.getString(R.string.duty) + "---");
        mHome.setText(mActivity.getString(R.string.subject) + "---");
        mUserInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
        if (mUserInfo != null) {
            mName.setText(TextUtils.isEmpty(mUserInfo.getUserName()) ? "---" : mUserInfo.getUserName());
            mPhone.setText(TextUtils.isEmpty(mUserInfo.getUsr()) ? "---" : mUserInfo.getUsr());
            // The duty line shows the city field and the subject line shows the province field.
            mJob.setText(mActivity.getString(R.string.duty) + (TextUtils.isEmpty(mUserInfo.getCity()) ? "---" : mUserInfo.getCity()));
            mHome.setText(mActivity.getString(R.string.subject) +(TextUtils.isEmpty(mUserInfo.getProvince()) ? "---" : mUserInfo.getProvince()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back button is made visible on each resume whenever it is not currently shown.
        if(!mTitleBar.getBackButton().isShown())
            mTitleBar.setBackBtnVisiable(View.VISIBLE);
    }

    @Override
    public View getLayoutView() {
        return mRootV;
    }

}
