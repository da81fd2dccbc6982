/*
 * Declares the app's broadcast action strings as public static final constants with no logic of
 * their own; WinBaseConstant.getInitDoneAction returns ACTION_INIT_DONE from here. Several field
 * names differ from the suffix in their value. Code that registers receivers or builds intents
 * must therefore use these fields or copy the exact value, never rebuild the string from the field
 * name.
 */
package net.zenvotro.winbase.constant;

import net.zenvotro.winbase.proguard.WinUnProguard;

/**
 * Broadcast action names. Every value starts with the fixed prefix
 * "cyridex.net.zenvotro.action." and, unlike the actions built in WinBaseConstant, does not
 * include the app's package name. Android compares actions as exact strings, so sender and
 * receiver must share the value, not the field name.
 */
public class ActionConstant extends WinUnProguard {

    public static final String ACTION_DOWNLOAD_SERVICE = "cyridex.net.zenvotro.action.ACTION_DOWNLOAD_SERVICE";
    /**
     * The value ends in ACTION_ACTION, not ACTION_FOR_ACTION; only the value reaches the receiver.
     */
    public static final String ACTION_FOR_ACTION = "cyridex.net.zenvotro.action.ACTION_ACTION";
    /**
     * The value ends in ACTION_SPECIAL_TICKET_REFRESH, and the 652 in the name appears nowhere in
     * the string; the notify action below ends in ACTION_NOTIFY_REFRESH.
     */
    public static final String ACTION_REQ_652 = "cyridex.net.zenvotro.action.ACTION_SPECIAL_TICKET_REFRESH";
    public static final String ACTION_NOTIFY_652 = "cyridex.net.zenvotro.action.ACTION_NOTIFY_REFRESH";
    public static final String ACTION_NEW_DOWNLOAD = "cyridex.net.zenvotro.action.ACTION_NEW_DOWNLOAD";
    public static final String ACTION_DEL_DOWNLOAD = "cyridex.net.zenvotro.action.ACTION_DEL_DOWNLOAD";
    /**
     * The suffixes again differ from the names: ACTION_RES_DOWNLOADED here and
     * ACTION_DOWNLOAD_DONE below.
     */
    public static final String ACTION_RESOURCE_DOWNLOAD = "cyridex.net.zenvotro.action.ACTION_RES_DOWNLOADED";
    public static final String ACTION_DOWNLOAD_FINISHED = "cyridex.net.zenvotro.action.ACTION_DOWNLOAD_DONE";
    public static final String ACTION_NEWS_FILTER = "cyridex.net.zenvotro.action.ACTION_NEWS_FILTER";
    public static final String ACTION_UNZIP_PKG = "cyridex.net.zenvotro.action.ACTION_UNZIP_PKG";
    public static final String ACTION_INIT_DONE = "cyridex.net.zenvotro.action.ACTION_INIT_DONE";
    /**
     * The suffix RESOURCE_UPDATE has no ACTION_ part, unlike most values in this class.
     */
    public static final String UPDATE_ACTION = "cyridex.net.zenvotro.action.RESOURCE_UPDATE";
    public static final String ACTION_SHOW_HOME = "cyridex.net.zenvotro.action.ACTION_SHOW_HOME";
    public static final String ACTION_SHOW_PAGE = "cyridex.net.zenvotro.action.ACTION_SHOW_PAGE";
    public static final String ACTION_SHOW_LEFTTAB = "cyridex.net.zenvotro.action.ACTION_SHOW_LEFTTAB";

    /**
     * Split over two lines only for length; the value is one string like the others.
     */
    public static final String ACTION_RES_START_UPDATE =
            "cyridex.net.zenvotro.action.ACTION_RES_START_UPDATE";

    /**
     * From here the suffixes drop the ACTION_ part (TIME_DOWNLOAD, BA_ANIMATION,
     * BA_UPDATE_COMPLETE, BA_UPDATE_SCORE), so joining the prefix and the field name would not
     * reproduce them.
     */
    public static final String ACTION_TIME_DOWNLOAD = "cyridex.net.zenvotro.action.TIME_DOWNLOAD";

    public static final String ACTION_BA_ANIMATION = "cyridex.net.zenvotro.action.BA_ANIMATION";

    public static final String ACTION_BA_UPDATE_COMPLETE = "cyridex.net.zenvotro.action.BA_UPDATE_COMPLETE";

    public static final String ACTION_BA_UPDATE_SCORE = "cyridex.net.zenvotro.action.BA_UPDATE_SCORE";

    // 启动调试界面
    public static final String ACTION_START_DEBUG_ACTIVITY = "cyridex.net.zenvotro.action.START_DEBUG_ACTIVITY";

    // 启动下载界面
    public static final String ACTION_START_DOWNLOAD_ACTIVITY = "cyridex.net.zenvotro.action.START_DOWNLOAD_ACTIVITY";

    // 强制登出
    public static final String ACTION_FORCE_LOGOUT = "cyridex.net.zenvotro.action.ACTION_FORCE_LOGOUT";

    /**
     * This is a separate action from ACTION_SEND_EVENT below; the two values differ only in
     * DELIVER versus SEND.
     */
    public static final String ACTION_DELIVER_EVENT = "cyridex.net.zenvotro.action.ACTION_DELIVER_EVENT";

    // 发送消息的广播
    public static final String ACTION_SEND_EVENT = "cyridex.net.zenvotro.action.ACTION_SEND_EVENT";

    // 同步请求
    public static final String ACTION_SYNC = "cyridex.net.zenvotro.action.ACTION_SYNC";

    public static final String ACTION_PREORDER_FINISH = "cyridex.net.zenvotro.action.ACTION_PREORDER_FINISH";

    public static final String ACTION_MEMBER_PREORDER = "cyridex.net.zenvotro.action.ACTION_MEMBER_PREORDER";

    public static final String ACTION_MEMBER_REMOVE = "cyridex.net.zenvotro.action.ACTION_MEMBER_REMOVE";

    // H5刷新页面
    public static final String ACTION_WEBVIEW_REFRESH = "cyridex.net.zenvotro.action.ACTION_WEBVIEW_REFRESH";

}
