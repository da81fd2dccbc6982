/*
 * Shows a full-screen startup advert, or goes straight to the main tab when there is none. In
 * onCreate it asks AdvertManager for a ready advert view and places that view in the container.
 * The activity then passes resume and destroy on to that view. When the advert reports it has
 * finished, the activity starts a fresh advert download for later launches and moves on to the
 * main tab.
 */
package net.zenvotro.wincrm.frame.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;

public class AdvertActivity extends WinStatBaseActivity implements FragmentFinished
{
    private IFVView mSubView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        WinLog.t();
        super.onCreate(savedInstanceState);
        // The window feature and flags are set before setContentView because Android rejects
        // requestFeature once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.wincrm_acvt_cmmn_advertactivity_layout);
        mSubView = AdvertManager.getInstance().getInitedAdFunctionView();
        // The view is null when there is no usable cached image or mp4 advert and no bundled mp4
        // asset, so the activity skips the advert screen entirely.
        if (mSubView == null){
            WinLog.t();
            NaviEngine.doJumpForwardFinish(this,ResourceObjBase.getMainTabIntent(this.getApplicationContext()));
            WinLog.t(); 
        } else {
            // The sub view is created with this activity before its layout view is fetched and
            // attached.
            mSubView.onCreate(this,null);
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.container);
            // MATCH_PARENT together with the four parent-alignment rules makes the advert fill the
            // whole container.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            
            View v = mSubView.getLayoutView();
            v.setLayoutParams(lp);
            rl.addView(v);
            WinLog.t();  
        }
    }
    @Override
    public void onBackPressed()
    {
        // The back key is ignored so the user cannot leave the advert screen early; the screen
        // closes through onFragmentFinished.
        return;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // mSubView stays null when onCreate already jumped to the main tab, hence the null checks
        // here and in onDestroy.
        if (mSubView != null) {
            mSubView.onResume();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubView != null) {
            mSubView.onDestroy();
        }

    }
    @Override
    public void onFragmentFinished(Class<?> obj, Object... extras) {
        WinLog.t();
        // The download runs in the background; the files it saves are only used on a later launch,
        // so navigation here does not wait for it.
        AdvertManager.getInstance().loadAdFromNet();
        WinLog.t();
        NaviEngine.doJumpForwardFinish(this,ResourceObjBase.getMainTabIntent(this.getApplicationContext()));
        WinLog.t();        
    }
    
}
