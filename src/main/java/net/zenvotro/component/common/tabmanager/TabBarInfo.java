package net.zenvotro.component.common.tabmanager;

import android.os.Bundle;
import android.view.View;

import net.zenvotro.winbase.winif.IFVView;

/**
 * 一个 tab: 底栏上的按钮(首页 tab 没有), 参数, 标识(树码) 和页面(首次显示时创建)
 */
public class TabBarInfo {

    String mName;
    View mIndicator;
    View mDot;
    int mIndex = -1;
    boolean mLanding;
    String mFc;
    Bundle mArgs;
    IFVView mTable;

    TabBarInfo(String name, View indicator, View dot) {
        mName = name;
        mIndicator = indicator;
        mDot = dot;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    public String getTag() {
        return mArgs == null ? null : mArgs.getString("treecode");
    }

    /**
     * @return 页面, 尚未显示过时为 null
     */
    public IFVView getTable() {
        return mTable;
    }
}
