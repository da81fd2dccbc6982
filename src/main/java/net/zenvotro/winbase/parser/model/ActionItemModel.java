package net.zenvotro.winbase.parser.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器下发的一条动作(501~503通知, 507提醒等)
 */
public class ActionItemModel {

    /** mPageType: mPage为树节点码(默认), 网页地址, 已下载内容的md5, 或无跳转 */
    public static final int PAGE_TYPE_TREECODE = 0;
    public static final int PAGE_TYPE_WEB = 1;
    public static final int PAGE_TYPE_CONTENT = 2;
    public static final int PAGE_TYPE_NO_ACTION = 3;

    public int mType;
    public String mActionId;
    public String mHashCode;
    public String mMsg;
    public String mPage;
    public int mPageType = PAGE_TYPE_TREECODE;
    public int mPriority;
    public String mExpiryDate;
    public String mStringExtras;
    public Map<String, String> mExtras = new HashMap<String, String>();

    public boolean isPageTypeWeb() {
        return mPageType == PAGE_TYPE_WEB;
    }

    public boolean isPageTypeContent() {
        return mPageType == PAGE_TYPE_CONTENT;
    }

    public boolean isPageTypeNOAction() {
        return mPageType == PAGE_TYPE_NO_ACTION;
    }
}
