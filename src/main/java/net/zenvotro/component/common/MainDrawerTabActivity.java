/*
 * Main tab frame with a left drawer. The content panel slides along with the drawer, and the first
 * page shown toggles the drawer after a delay. finish() closes an open drawer; otherwise it needs
 * two calls within a second to quit. The drawer background is decoded downsampled and recycled on
 * destroy.
 */
package net.zenvotro.component.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import net.zenvotro.component.Project;
import net.zenvotro.component.R;
import net.zenvotro.component.common.tabmanager.TabBarInfo;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.utils.UtilsSharedPreference;

/**
 * 带抽屉独立式组件带组合基类
 */
public class MainDrawerTabActivity extends BaseTabActivity {

    private DrawerLayout mDrawerLayout;
    private View mDrawerMenu;
    private View mPanelView;

    private Handler mHandler;

    /**
     * Panel offset last applied in pixels, so each slide event scrolls only by the difference.
     */
    private int mScrollIndex = 0;

    private Bitmap mBitmap = null;

    private boolean isFirst = true;

    private View mDrawerTitleView;

    /**
     * Time of the last finish request that only showed the quit toast.
     */
    private long mPrsTime = 0;

    private UtilsSharedPreference mSpUtil;

    @Override
    protected void setContentView() {

        setContentView(R.layout.component_acvt_cmmn_drawer_tabs_layout);

        mHandler = new Handler(Looper.getMainLooper());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(drawerListener);
        // A scrim color of 0 is fully transparent, so the content is not dimmed while the drawer
        // is open.
        mDrawerLayout.setScrimColor(0);
        mPanelView = findViewById(R.id.content_frame);
        mDrawerMenu = findViewById(R.id.drawer_tab_menu);
        mDrawerTitleView = findViewById(R.id.drawer_tab_title);
        showDrawerTitle(mDrawerTitleView);

        if (Project.isFashionHealth()) {
            mSpUtil = new UtilsSharedPreference(this, "info");
        }

        setDrawerBg();
    }

    private void setDrawerBg() {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),R.drawable.component_bg_tab_drawer, opts);
        opts.outWidth = mDrawerMenu.getWidth();
        opts.outHeight = mDrawerMenu.getHeight();
        opts.inJustDecodeBounds = false;
        // Only inSampleSize shapes the decoded size here: 4 gives a quarter of the resource's
        // width and height, a sixteenth of its pixels.
        opts.inSampleSize = 4;
        mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.component_bg_tab_drawer, opts);
        mDrawerMenu.setBackgroundDrawable(new BitmapDrawable(mBitmap));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mBitmap != null) {
            // The background is detached before recycling, so the view never draws a recycled
            // bitmap.
            mDrawerMenu.setBackgroundDrawable(null);
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mHandler != null) {
            // Drops the pending delayed drawer toggles so they cannot run after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish(){

        if (isDrawerOpened()){
            closeDrawer();
        } else {
            // Presses at 5000 and 5800 ms finish the activity; presses at 5000 and 6200 ms only
            // show the toast again and move the reference time to 6200.
            long time = System.currentTimeMillis();
            if (time - mPrsTime <= 1000L) {
                super.finish();
            } else {
                int resid = UtilsResource.getStringResIdByName("app_name");
                // Without an app_name string (id 0), the press is still recorded but no toast
                // appears.
                if (resid != 0) {
                    WinToast.show(this, getString(R.string.double_click_quit, getString(resid)));
                }
                mPrsTime = time;
            }
        }
    }

    @Override
    public void showCurrentPage(TabBarInfo mTabInfo) {
        super.showCurrentPage(mTabInfo);

        // For this project the auto-open happens only while the stored flag is false. Once it is
        // written true, later calls close any open drawer and return.
        if (Project.isFashionHealth()) {

            boolean isFirstInstal = mSpUtil.getBooleanValue("isfirstinstallapk", false);
            if (isFirstInstal) {
                if (isDrawerOpened()) {
                    closeDrawer();
                }

                return;
            } else {
                mSpUtil.writeBooleanValue("isfirstinstallapk", true);
            }
        }

        // On the first page shown, the drawer is toggled after 1 s, and for one project closed
        // again 1.5 s later; later pages close an open drawer.
        if (isFirst) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    toggleDrawer();

                    if (Project.isAiyingshi()) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                closeDrawer();
                            }
                        }, 1500);
                    }
                }
            }, 1000);
            isFirst = false;
        } else
            if (isDrawerOpened()) {
                closeDrawer();
            }
    }

    @Override
    public void toggleLeftDrawer() {
        toggleDrawer();
    }

    private boolean isDrawerOpened() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private void toggleDrawer() {
        if (isDrawerOpened()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu key toggles the drawer; returning false means no options menu is shown.
        toggleDrawer();
        return false;
    }
    private void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int arg0) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Converts the slide fraction to pixels of drawer width and scrolls the panel by the
            // change. Example: width 300 and offset 0.5 give 50*300/100 = 150; from a previous 100
            // the panel scrolls by -50, moving its content right.
            int x = mDrawerMenu.getWidth();
            Float f = 100.0f * slideOffset;
            int index = f.intValue() * x / 100;
            int delta = index - mScrollIndex;

            mPanelView.scrollBy(-delta, 0);
            mScrollIndex = index;
        }

        @Override
        public void onDrawerOpened(View arg0) {
        }

        @Override
        public void onDrawerClosed(View arg0) {
        }
    };

    /**
     * 显示drawer标题
     * @param view
     */
    private void showDrawerTitle(View view) {

        // "1" shows the title, "2" removes it from the layout, and any other value, including
        // null, hides it but keeps its space.
        String show = UtilsConfigProperties.getDrawerTabTitle();

        if ("1".equals(show)) {
            view.setVisibility(View.VISIBLE);
        } else if ("2".equals(show)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
