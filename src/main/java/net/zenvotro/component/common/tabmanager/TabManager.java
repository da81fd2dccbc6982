/*
 * Keeps the main frame's tabs in one list, where each tab's position is its index, and shows one
 * tab's page at a time in a container view. showCurrentPage pauses and hides the current page. It
 * then builds the new page on first use through createTable, or makes it visible again, marks it
 * in the TabWidget, saves the index and tells the listener before resuming it. TabWidget clicks
 * reach this class through the static instance set by setTabManager. Adding a tab while the list
 * is empty first destroys every page built before.
 */
package net.zenvotro.component.common.tabmanager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.FVDefaultBlank;
import net.zenvotro.component.common.tabspec.FCNormalViewController;
import net.zenvotro.component.common.tabspec.TabSpecInterface;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 主框架的 tab 页管理. tab 按加入顺序编号(即根节点下的顺序), 首页 tab(FC_0000) 不在 tab 栏上.
 * 页面在第一次显示时创建: fc/fv 映射到的 FV 视图直接作为页面, 否则由 FCNormalViewController
 * 把 fc 的 Activity 嵌入页面. 当前 tab 序号记在 WinCRMConstant.mRootPageIndex,
 * 显示过的非首页 tab 序号记在 "page_index" 中.
 */
public class TabManager {

    private static final String TAG = TabManager.class.getSimpleName();

    private static TabManager sTabManager;

    private Activity mActivity;
    private TabWidget mTabWidget;
    private ViewGroup mContainer;
    /**
     * Tabs in index order; each entry's mIndex equals its position here, and showCurrentPage
     * relies on that.
     */
    private List<TabBarInfo> mTabs = new ArrayList<TabBarInfo>();
    /**
     * Created pages in the order they were first shown, not tab order; this list is what the
     * listener receives.
     */
    private List<TabSpecInterface> mIfvViews = new ArrayList<TabSpecInterface>();
    private List<IFVView> mCreated = new ArrayList<IFVView>();
    private TabChangeListener mListener;
    private int mCurrentIdx = -1;
    /**
     * Stays -1 until a landing tab is added; showHomePage then does nothing, because
     * showCurrentPage rejects negative indexes.
     */
    private int mHomeIdx = -1;

    public TabManager(Activity activity, TabWidget tabWidget, int containerId) {
        mActivity = activity;
        mTabWidget = tabWidget;
        mContainer = (ViewGroup) activity.findViewById(containerId);
    }

    public static void setTabManager(TabManager tabManager) {
        sTabManager = tabManager;
    }

    static TabManager getTabManager() {
        return sTabManager;
    }

    public void addTab(TabBarInfo spec, String fc, Bundle args) {
        add(spec, fc, args);
        // Only normal tabs go on the bar, and the button appears there only when rankTabs lays the
        // bar out again.
        mTabWidget.getChildTabBar().add(spec);
    }

    /**
     * 加入首页 tab, 它不显示在 tab 栏上
     */
    public void addLandingTab(TabBarInfo spec, String fc, Bundle args) {
        add(spec, fc, args);
        // Set after add, so the landing tab still takes the next index (e.g. 0 if it is added
        // first), and showCurrentPage never saves it as page_index.
        spec.mLanding = true;
        mHomeIdx = spec.mIndex;
    }

    private void add(TabBarInfo spec, String fc, Bundle args) {
        // An empty list means either the first add or a list emptied by a caller of getTabs, which
        // returns it live; either way, building starts from a clean container.
        if (mTabs.isEmpty()) {
            // tab 列表被清空后重新加入: 之前的页面全部销毁
            for (IFVView table : mCreated) {
                table.onDestroy();
            }
            mCreated.clear();
            mIfvViews.clear();
            mContainer.removeAllViews();
            mCurrentIdx = -1;
            mHomeIdx = -1;
        }
        spec.mFc = fc;
        spec.mArgs = args;
        spec.mIndex = mTabs.size();
        mTabs.add(spec);
    }

    public void showCurrentPage(int index) {
        // Showing the tab that is already current does nothing, so that page gets no second
        // onResume.
        if (index < 0 || index >= mTabs.size() || index == mCurrentIdx) {
            return;
        }
        // The old page is paused and hidden but kept, so switching back reuses it without
        // rebuilding.
        if (mCurrentIdx >= 0) {
            IFVView old = mTabs.get(mCurrentIdx).mTable;
            if (old != null) {
                old.onPause();
                setVisibility(old, View.GONE);
            }
        }
        mCurrentIdx = index;
        WinCRMConstant.mRootPageIndex = index;
        TabBarInfo info = mTabs.get(index);
        if (info.mTable == null) {
            createTable(info);
        } else {
            setVisibility(info.mTable, View.VISIBLE);
        }
        mTabWidget.initSelectedTab(index);
        if (!info.mLanding) {
            // Only normal tabs are remembered; going to the landing page keeps the last normal
            // index stored.
            UtilsSharedPreference.setIntValue(mActivity, "page_index", index);
        }
        if (mListener != null) {
            mListener.showCurrentPage(info);
        }
        // Resumed last, after the view is visible and the listener has been told; mTable was just
        // set by createTable or already existed.
        info.mTable.onResume();
    }

    private void createTable(TabBarInfo info) {
        String fv = info.mArgs.getString("fvcode");
        IFVView table = FcFvXMLManager.getInstance().getFC_FV(info.mFc, fv);
        // When the FC/FV mapping gives nothing usable as a tab page, the fvcode picks the
        // replacement: an empty fvcode gives FCNormalViewController, any other value gives
        // FVDefaultBlank.
        if (!(table instanceof TabSpecInterface)) {
            // a page with an fv not deployed shows the blank view, as DocumentActivity does; a page
            // with only an fc runs that fc in place
            table = TextUtils.isEmpty(fv) ? new FCNormalViewController() : new FVDefaultBlank();
        }
        WinLog.t(TAG, info.mFc, table.getClass().getName());
        // onCreate must run before getLayoutView, since FCNormalViewController builds its
        // container only there.
        table.onCreate(mActivity, info.mArgs);
        info.mTable = table;
        mCreated.add(table);
        View view = table.getLayoutView();
        if (view != null) {
            // A view can have only one parent; adding it while it is still attached elsewhere
            // would throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mIfvViews.add((TabSpecInterface) table);
        if (mListener != null) {
            mListener.notifyDataChange(mIfvViews);
        }
    }

    private void setVisibility(IFVView table, int visibility) {
        View view = table.getLayoutView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void showHomePage() {
        showCurrentPage(mHomeIdx);
    }

    public boolean hasHomePage() {
        return mHomeIdx >= 0;
    }

    public void hideTabBar() {
        mTabWidget.setVisibility(View.GONE);
    }

    public List<TabBarInfo> getTabs() {
        return mTabs;
    }

    /**
     * @return 已创建的页面
     */
    public List<TabSpecInterface> getIfvViews() {
        return mIfvViews;
    }

    public void setDataChangeListener(TabChangeListener listener) {
        mListener = listener;
        // The new listener is told at once about the pages already created.
        listener.notifyDataChange(mIfvViews);
    }

    /**
     * 在树码为 treecode 的 tab 上显示红点
     */
    public void notifyTabIcon(String treecode) {
        setDot(treecode, View.VISIBLE);
    }

    public void clearTabIcon(String treecode) {
        setDot(treecode, View.GONE);
    }

    private void setDot(String treecode, int visibility) {
        for (TabBarInfo info : mTabs) {
            if (TextUtils.equals(treecode, info.getTag())) {
                info.mDot.setVisibility(visibility);
            }
        }
    }

    public void showPageByFC(String fc) {
        showPageByFC(fc, null);
    }

    /**
     * 显示 fc 为 fc 的第一个 tab; bundle 中的参数加入该 tab 的参数
     */
    public void showPageByFC(String fc, Bundle bundle) {
        for (TabBarInfo info : mTabs) {
            if (TextUtils.equals(fc, info.mFc)) {
                if (bundle != null) {
                    // Merged into the tab's own args, so the values stay for later shows; a page
                    // that already exists received this same Bundle in onCreate.
                    info.mArgs.putAll(bundle);
                }
                showCurrentPage(info.mIndex);
                return;
            }
        }
    }

    public int getCurrentPageIdx() {
        return mCurrentIdx;
    }
}
