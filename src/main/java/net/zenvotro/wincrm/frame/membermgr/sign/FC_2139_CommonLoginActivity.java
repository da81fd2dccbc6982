/*
 * Hosts FC_2132_Login_Fragment, which does the phone and password login and its own navigation.
 * The activity itself adds only the title bar and a register entry. Register is opened for a
 * result. When it returns RESULT_OK the user counts as logged in: a page opened for a result gets
 * RESULT_OK back, otherwise the main tab opens.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.stat.WinStatBaseFragmentActivity;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.sign.fragment.FC_2132_Login_Fragment;

/**
 * 普通登录：登录碎片加一个注册入口
 */
public class FC_2139_CommonLoginActivity extends WinStatBaseFragmentActivity {

    /**
     * Request code for the register page; a RESULT_OK from it counts as logged in.
     */
    public static final int REQUEST_CODE_REGIS = 2139;

    /**
     * Page code for setPageInfo, also passed to the register page.
     */
    private static final String FCCODE = "FC_2139";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2139_common_login);
        // commitAllowingStateLoss commits the transaction even if the activity's state has already
        // been saved, at the risk of the add being lost.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new FC_2132_Login_Fragment()).commitAllowingStateLoss();

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitle(getString(R.string.login_label));
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_2139_CommonLoginActivity.this);
            }
        });
        // Register is opened with REQUEST_CODE_REGIS so its result reaches onActivityResult.
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpToRegisterWithResult(FC_2139_CommonLoginActivity.this, REQUEST_CODE_REGIS, FCCODE);
            }
        });

        // Page info is the code and the intent's "pfc" extra; the description is set separately on
        // the next line.
        setPageInfo(FCCODE, null, getIntent().getStringExtra("pfc"));
        setPageDesp(getString(R.string.login_label));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registering logs the user in. Opened at start-up (no caller) the main tab follows.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGIS) {
            // Null means the page was not started for a result, so nothing is waiting for it.
            if (getCallingActivity() == null) {
                NaviEngine.doJumpForwardFinish(this, ResourceObjBase.getMainTabIntent(this));
            } else {
                // The caller gets RESULT_OK, and finish returns to it directly.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
