/*
 * Shows the fragment tab layout with its drawer locked shut, and records the activity in a static
 * field so other code can reach it through getMainTabActivity.
 */
package net.zenvotro.component.common;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

import net.zenvotro.component.R;
import net.zenvotro.winbase.winlog.WinLog;

public class MainTabActivity extends BaseTabActivity
{
    /**
     * Holds whichever activity last registered; it is null until setContentView runs.
     */
    private static Activity mMainTabActivity;
    
    @Override
    protected void setContentView()
    {
        WinLog.t();
        setContentView(R.layout.component_acvt_cmmn_fragment_tabs_layout);
        setMainTabActivity(this);
        DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        WinLog.t();
    }
    
    public static void setMainTabActivity(Activity activity)
    {
        mMainTabActivity = activity;
    }

    public static Activity getMainTabActivity()
    {
        return mMainTabActivity;
    }
}
