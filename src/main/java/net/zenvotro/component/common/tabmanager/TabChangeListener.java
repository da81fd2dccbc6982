/*
 * Callbacks from TabManager: the pages created so far, and the tab just switched to.
 */
package net.zenvotro.component.common.tabmanager;

import java.util.List;

import net.zenvotro.component.common.tabspec.TabSpecInterface;

/**
 * TabManager 的通知: tab 页集合变化, 以及切换到某个 tab
 */
public interface TabChangeListener {

    void notifyDataChange(List<TabSpecInterface> tabSpecs);

    void showCurrentPage(TabBarInfo tabInfo);
}
