/*
 * Names the tables and columns of winbase.db as string constants, which BaseDBOperator takes in
 * through a static import. Both tables use "type" as the name of their type column and ID for the
 * key. INFO_TABLE_ALL_COLUMNS lists the info columns in table order.
 */
package net.zenvotro.winbase.db;

/**
 * BaseDBOperator 的表名和列名. info 表按协议号(type)缓存服务器下发的内容(如 301 升级信息),
 * action 表保存服务器下发的动作(501~503 通知, 507 提醒等), exe 大于 0 表示已执行.
 */
public class BaseDBColumns {

    public static final String ID = "_id";

    public static final String INFO_TABLE = "info_table";
    public static final String INFO_TYPE = "type";
    public static final String INFO_CONTENT = "content";
    public static final String[] INFO_TABLE_ALL_COLUMNS = {ID, INFO_TYPE, INFO_CONTENT};

    public static final String ACTION_TABLE = "action_table";
    public static final String ACTION_TYPE = "type";
    public static final String ACTION_ID = "actionId";
    public static final String ACTION_HASHCODE = "hashcode";
    public static final String ACTION_MSG = "msg";
    public static final String ACTION_PAGE = "page";
    public static final String ACTION_PAGE_TYPE = "pagetype";
    public static final String ACTION_PRIORITY = "priority";
    public static final String ACTION_EXPIRY = "expiry";
    public static final String ACTION_EXTRAS = "extras";
    /**
     * The create statement gives this column DEFAULT 0, and addActionRecord never sets it, so
     * every newly added action starts unexecuted.
     */
    public static final String ACTION_EXE = "exe";
}
