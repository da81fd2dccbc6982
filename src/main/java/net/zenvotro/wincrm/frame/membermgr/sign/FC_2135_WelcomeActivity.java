/*
 * Welcome page shown after registration, with no back button in the title bar. Its enter button
 * opens the main tab and finishes this page, so going back does not return here.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.wincrm.R;

/**
 * 注册成功后的欢迎页. 注册(103)已保存账号, 点击按钮进入主界面.
 */
public class FC_2135_WelcomeActivity extends WinStatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2135_welcome);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.mmbr_fc2135_welcome_title));
        // The back button is hidden, so the enter button is the only way forward.
        titleBar.setBackBtnVisiable(View.GONE);

        findViewById(R.id.acvt_mmbr_fc2135_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main tab intent and finishes this activity.
                NaviEngine.doJumpForwardFinish(FC_2135_WelcomeActivity.this,
                        ResourceObjBase.getMainTabIntent(getApplicationContext()));
            }
        });
    }
}
