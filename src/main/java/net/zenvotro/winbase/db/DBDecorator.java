/*
 * Wraps one table of a shared DBHelperBase. Subclasses supply the table name and its create and
 * drop SQL, and the protected insert, update, delete and query helpers pass that name to the
 * helper, so callers give only columns and conditions. updateBySet and execSql instead build raw
 * SQL text, with wrapValue quoting each value. clearTable empties the table with a raw DELETE.
 */
package net.zenvotro.winbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DBDecorator {

    protected Map<String, String> map = new HashMap<String, String>();

    private DBHelperBase dbHelper;

    /**
     * SQLite keeps an implicit rowid for ordinary tables, so this name can be selected even when
     * no column declares it.
     */
    protected final static String ID = "rowid";

    protected final static String USELESS = "nullColumnHack";

    protected final static String SQTEXT = "TEXT"; // 文本型
    protected final static String SQINTEGER = "INTEGER"; // 整型
    protected final static String SQBLOB = "BLOB"; // 二进制类型

    // 允许空字符串
    protected final static String NONE = "";

    // 定义是否的二值类型
    public enum BoolType {
        NO, YES
    };

    protected final String YES = BoolType.YES.name();
    protected final String NO = BoolType.NO.name();

    protected long insert(String nullColumnHack, ContentValues values) {
        long l = this.dbHelper.insert(getTableName(), nullColumnHack, values);
        return l;
    }

    protected int update(ContentValues cv, String whereClause, String[] whereArgs) {
        int affectnums = this.dbHelper.update(getTableName(), cv, whereClause, whereArgs);
        return affectnums;
    }

    /**
     * For example, O'Neil yields " = 'O''Neil'", which SQL reads back as the single value O'Neil.
     */
    protected String wrapValue(String value) {
        // 转义单引号，避免拼接SQL时被注入
        String escaped = value == null ? null : value.replace("'", "''");
        return " = " + "'" + escaped + "'";
    }

    /**
     * The type and the rest are joined with one space, e.g. "UPDATE t" and " SET a = '1'" become
     * "UPDATE t  SET a = '1'".
     */
    public void execSql(String execType, String sql) {
        String s = execType + " " + sql;
        execSQL(s);
    }

    /**
     * Builds and runs "UPDATE name SET k1 = 'v1', k2 = 'v2' WHERE w1 = 'x' AND w2 = 'y'", with the
     * pairs in map iteration order. A null wherevalue leaves out the WHERE clause, so every row is
     * updated.
     */
    public void updateBySet(String name, Map<String, String> setvalue,
            Map<String, String> wherevalue) {
        if (name == null || setvalue == null) {
            return;
        }
        boolean setand = false;
        boolean whereand = false;
        StringBuffer sb = new StringBuffer();

        sb.append(" SET");
        for (Iterator<Map.Entry<String, String>> iterator = setvalue.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> entry = iterator.next();
            // A single null value abandons the whole update before any SQL runs, rather than
            // writing a partial SET.
            if (entry.getValue() == null) {
                return;
            }
            if (!setand) {
                sb.append(" ").append(entry.getKey())
                        .append(wrapValue(entry.getValue()));
                setand = true;
            } else {
                sb.append(",").append(" ").append(entry.getKey())
                        .append(wrapValue(entry.getValue()));
            }
        }

        if (wherevalue != null) {
            sb.append(" WHERE ");
            for (Iterator<Map.Entry<String, String>> iterator = wherevalue.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, String> entry = iterator.next();
                // The same rule applies to conditions: one null value cancels the update instead
                // of dropping that condition and widening the WHERE clause.
                if (entry.getValue() == null) {
                    return;
                }
                if (!whereand) {
                    sb.append(" ").append(entry.getKey())
                            .append(wrapValue(entry.getValue()));
                    whereand = true;
                } else {
                    sb.append(" AND").append(" ").append(entry.getKey())
                            .append(wrapValue(entry.getValue()));
                }
            }
        }

        // name is used as given, not getTableName, so this can update any table the helper can
        // reach.
        String sql = "UPDATE " + name;
        execSql(sql, sb.toString());
    }

    protected int delete(String whereClause, String[] whereArgs) {
        int deletenums = this.dbHelper.delete(getTableName(), whereClause, whereArgs);
        return deletenums;
    }

    protected Cursor query(String[] columns, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy) {
        Cursor c = this.dbHelper.query(getTableName(), columns, selection, selectionArgs, groupBy,
                having, orderBy);
        return c;
    }

    public void closedb() {
    }

    public abstract String getCreatesql();

    public abstract String getDropsql();

    public abstract String getTableName();

    public DBDecorator(DBHelperBase dbhelperbase) {
        this.dbHelper = dbhelperbase;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be moved onto a row. Every column
     * is stored as a string, whatever its SQLite type.
     */
    protected ContentValues getContentValuesFromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        ContentValues cc = new ContentValues();
        String[] cs = c.getColumnNames();
        for (String s : cs) {
            cc.put(s, c.getString(c.getColumnIndex(s)));
        }
        return cc;
    }

    /** 执行SQL语句 */
    protected void execSQL(String sql) {
        this.dbHelper.execSQL(sql);
    }

    /** 清理表 */
    public synchronized void clearTable() {
        execSQL("DELETE FROM " + this.getTableName() + ";");
    }
}
