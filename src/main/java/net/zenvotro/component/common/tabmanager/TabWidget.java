/*
 * Builds one clickable indicator per tab (an optional icon, a label and a hidden dot) and lays the
 * indicators out in tab-index order. TabManager.addTab puts each TabBarInfo into mChildTabBar.
 * rankTabs then rebuilds the bar from that list, and initSelectedTab marks the current tab. A
 * click goes to the static TabManager. If the tab needs login and the user is not logged in, the
 * login screen opens instead and the click is remembered for showLastClickedPage.
 */
package net.zenvotro.component.common.tabmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvotro.component.Const;
import net.zenvotro.component.R;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.LabelAndIconIndicatorStrategy;

/**
 * 主框架的 tab 栏: 每个 tab 一个按钮(图标, 名称, 提示红点), 按 tab 顺序排列.
 * 需要登录(dk 为 "1")的 tab 未登录时先打开登录页, 登录成功后由 showLastClickedPage 显示它.
 */
public class TabWidget extends LinearLayout {

    private List<TabBarInfo> mChildTabBar = new ArrayList<TabBarInfo>();
    /**
     * Index of the tab shown as selected; kept so rankTabs can apply it again after rebuilding.
     */
    private int mSelected = -1;
    /**
     * Index of the last clicked tab, -1 before any click.
     */
    private int mLastClicked = -1;
    private int mTagPix = 0;

    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TabBarInfo info = (TabBarInfo) v.getTag();
            // Recorded before the login check, so a tab blocked by login can still be shown after
            // login through showLastClickedPage.
            mLastClicked = info.mIndex;
            if (info.mArgs != null && "1".equals(info.mArgs.getString("dk"))
                    && !WinUserManager.getUserManager(getContext()).isLogin()) {
                // The widget's context must be an Activity here.
                NaviEngine.doJumpToLogin((Activity) getContext(), Const.LOGIN_REQUEST_CODE);
                return;
            }
            showPage(info.mIndex);
        }
    };

    public TabWidget(Context context) {
        super(context);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 生成一个 tab 的按钮; normal 为 null 时不显示图标, pressed 是选中和按下时的图标
     */
    public TabBarInfo newTabSpec(String name, Drawable normal, Drawable pressed) {
        Context ctx = getContext();
        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Lets the selected and pressed state of the outer indicator reach the content, icon and
        // label.
        content.setDuplicateParentStateEnabled(true);
        if (normal != null) {
            ImageView icon = new ImageView(ctx);
            icon.setImageDrawable(new LabelAndIconIndicatorStrategy(ctx, name, normal, pressed).initPressDrawable());
            icon.setDuplicateParentStateEnabled(true);
            int size = getResources().getDimensionPixelSize(R.dimen.component_tab_icon_size);
            content.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        TextView label = new TextView(ctx);
        label.setText(name);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.component_tab_text_size));
        // The first matching state set wins, so the selected color comes before the empty
        // catch-all set.
        label.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.component_tab_text_selected),
                        getResources().getColor(R.color.component_tab_text_normal)}));
        label.setDuplicateParentStateEnabled(true);
        content.addView(label);

        FrameLayout indicator = new FrameLayout(ctx);
        indicator.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View dot = new View(ctx);
        dot.setBackgroundResource(R.drawable.component_tab_dot);
        // Hidden until notifyTabIcon is called; its size and top-right position are set in
        // rankTabs.
        dot.setVisibility(GONE);
        indicator.addView(dot);
        indicator.setOnClickListener(mTabClickListener);

        TabBarInfo info = new TabBarInfo(name, indicator, dot);
        // The click listener reads the TabBarInfo back from this tag.
        indicator.setTag(info);
        return info;
    }

    /**
     * 按 tab 顺序重新摆放 tab 栏上的按钮
     */
    public void rankTabs() {
        removeAllViews();
        Collections.sort(mChildTabBar, new Comparator<TabBarInfo>() {
            @Override
            public int compare(TabBarInfo a, TabBarInfo b) {
                // Plain subtraction is enough for small non-negative indexes, e.g. 2 - 0 is
                // positive, so tab 2 sorts after tab 0.
                return a.mIndex - b.mIndex;
            }
        });
        int dotSize = mTagPix > 0 ? mTagPix : getResources().getDimensionPixelSize(R.dimen.component_tab_dot_size);
        for (TabBarInfo info : mChildTabBar) {
            // Detached from any other parent first, since a view can have only one parent.
            ViewGroup parent = (ViewGroup) info.mIndicator.getParent();
            if (parent != null) {
                parent.removeView(info.mIndicator);
            }
            info.mDot.setLayoutParams(new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
            info.mIndicator.setSelected(info.mIndex == mSelected);
            if (getOrientation() == HORIZONTAL) {
                // In a horizontal bar each tab gets an equal share of the width through weight 1;
                // in a vertical bar each tab gets a fixed height.
                addView(info.mIndicator, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            } else {
                addView(info.mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.component_tab_bar_height)));
            }
        }
    }

    /**
     * 红点的边长(像素), 0 为默认大小; rankTabs 时生效
     */
    public void setTabTagPix(int pix) {
        mTagPix = pix;
    }

    public List<TabBarInfo> getChildTabBar() {
        return mChildTabBar;
    }

    /**
     * 标记选中的 tab, -1 为都不选中
     */
    public void initSelectedTab(int index) {
        // Stored so a later rankTabs keeps the same selection.
        mSelected = index;
        for (TabBarInfo info : mChildTabBar) {
            info.mIndicator.setSelected(info.mIndex == index);
        }
    }

    public void showLastClickedPage() {
        if (mLastClicked >= 0) {
            showPage(mLastClicked);
        }
    }

    private void showPage(int index) {
        TabManager tm = TabManager.getTabManager();
        // Nothing happens until setTabManager has been called.
        if (tm != null) {
            tm.showCurrentPage(index);
        }
    }
}
