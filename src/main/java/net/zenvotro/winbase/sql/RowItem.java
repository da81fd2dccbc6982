/*
 * Mutable holder for one key and value, filled in by Table queries.
 */
package net.zenvotro.winbase.sql;

/**
 * 键值表的一行
 */
public class RowItem {
    public String key;
    public String value;
}
