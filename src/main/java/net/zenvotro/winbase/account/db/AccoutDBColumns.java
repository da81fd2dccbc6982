package net.zenvotro.winbase.account.db;

/**
 * Columns of account_table, as created by AccountDBOpenHelper.
 */
public class AccoutDBColumns {

    public static final String[] ACCOUNT_TABLE_ALL_COLUMNS = {
            "_id", "url", "name", "token", "expires", "baid", "contact_id", "atag", "citycode"
    };
}
