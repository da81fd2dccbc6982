/*
 * Groups the integer codes for page jump targets with the string key names used to carry a page
 * type, page, tree code, URL, order number and chat class name.
 */
package net.zenvotro.component.libadapter.hxhelper;

public class PageTypeConstant {
    public static final int JUMP_WEBVIEW = 0;     
    public static final int JUMP_TREECODE = 1;
    public static final int JUMP_ORDER_INFO = 3;
    public static final int JUMP_DOWN_URL = 4;
    public static final int JUMP_REPORT_DATA = 5;
    public static final int JUMP_TO_CHATACTIVITY = 6;
    
    public static final String KEY_PAGE_TYPE = "key_page_type";
    public static final String KEY_PAGE = "key_page";
    public static final String KEY_TREE_CODE = "key_treecode";
    public static final String KEY_URL = "url";
    public static final String KEY_ORDERNO = "key_orderno";  
    public static final String KEY_CHAT_CLASSNAME = "key_chat_classname";
}
