/*
 * Hosts login and register fragments in one container, switched by a radio group. The login
 * fragment is added at start. The register fragment is created the first time its button is
 * checked and then reused. Each switch replaces the container content, changes the radio group's
 * background and updates the title. When the page was opened with the "login finished" extra set
 * to true, both the system back press and the title-bar back listener send a local "login
 * canceled" broadcast first. The title-bar path also sets RESULT_OK before leaving.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.stat.WinStatBaseFragmentActivity;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.sign.fragment.FC_2132_Login_Fragment;
import net.zenvotro.wincrm.frame.membermgr.sign.fragment.RegisterPhonePswValidCode;

/**
 * 登陆/注册界面
 */
public class FC_2139_Login_FragmentActivity extends WinStatBaseFragmentActivity{

    /**
     * Stays null until the register button is first checked; after that the same instance is put
     * back on every later switch.
     */
    private Fragment register;
    private TitleBarView titleBarView;
    
    private Fragment login;
    private Context mContext;
    
    public static final String TAG = FC_2139_Login_FragmentActivity.class.getSimpleName();

    /**
     * 父页面fccode
     */
    private String mPFcCode;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2132_fragmentactivity);
        mContext = this;
        login = new FC_2132_Login_Fragment();
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of losing it if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, login).commitAllowingStateLoss();

        ((RadioGroup)findViewById(R.id.radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.login_btn) {
                    group.setBackgroundResource(R.drawable.wincrm_bg_login_radio_left);
                    FC_2139_Login_FragmentActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, login).commitAllowingStateLoss();
                    // titleBarView is assigned by initTitleBar further down in onCreate; the
                    // listener only uses it when the checked button changes.
                    titleBarView.setTitle(getString(R.string.login_label));
                } else if (checkedId == R.id.register_btn) {
                    group.setBackgroundResource(R.drawable.wincrm_bg_login_radio_right);
                    if (register == null) {
                        
                        //注册界面：手机验证码注册
                        register = new RegisterPhonePswValidCode();
                        
                    }
                    FC_2139_Login_FragmentActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, register).commitAllowingStateLoss();
                    titleBarView.setTitle(getString(R.string.login_regist));
                }
            }
        });

        initTitleBar();
        
        Intent intent = getIntent();
        if (intent != null) {
            mPFcCode = intent.getStringExtra("pfc");
        }
        
        setPageInfo("FC_2139", null, mPFcCode);
        setPageDesp(getString(R.string.login_label));
    }

    @Override
    public void onBackPressed() {
        // The extra is read from the launching intent; the broadcast goes out before the default
        // back handling finishes the page.
        if (getIntent().getBooleanExtra("login finished", false)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("login canceled"));
        }

        super.onBackPressed();
    }

    private void initTitleBar() {
        titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Activity)mContext).getIntent().getBooleanExtra("login finished", false)) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("login canceled"));
                }

                ((Activity)mContext).setResult(Activity.RESULT_OK);
                // Unlike a system back press, this path sets RESULT_OK before handing the page to
                // NaviEngine.doJumpBack.
                NaviEngine.doJumpBack((Activity)mContext);
            }
        });
        
        if (Project.isNestleBaby()) {
            titleBarView.hideBottomLine();
        }
        
        // The back button is set to GONE after its listener is attached; the listener stays
        // registered on the title bar.
        titleBarView.setBackBtnVisiable(View.GONE);
        titleBarView.setTitle(getString(R.string.login_label));
    }
    
}
