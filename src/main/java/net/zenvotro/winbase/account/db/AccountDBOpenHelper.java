/*
 * Creates and migrates the SQLite database holding account_table, with one row per saved account:
 * its URL, name, token, expiry time and extra per-user fields. New databases are built at the
 * latest schema by onCreate. Older ones are brought forward one version at a time in onUpgrade by
 * adding columns.
 */
package net.zenvotro.winbase.account.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvotro.winbase.winlog.WinLog;

public class AccountDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = AccountDBOpenHelper.class.getSimpleName() ;

    private static final String ACCOUNT_DB_NAME = "act.db" ;

    /**
     * AccountDBOperator passes this as the target version; raising it makes SQLiteOpenHelper run
     * onUpgrade on existing databases.
     */
    public static int DB_VERSION = 4 ;

    public AccountDBOpenHelper(Context context, int version) {
        super(context, ACCOUNT_DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every column up to version 4 here, so onUpgrade runs only for
        // databases created at an earlier version.
        String sql_create_table = cat(  "CREATE TABLE ",
                "account_table",
                " (",
                "_id", 
                " INTEGER PRIMARY KEY AUTOINCREMENT, ", 
                "url", 
                " TEXT, ", 
                "name", 
                " TEXT, ",
                "token", 
                " TEXT, ",
                "expires", 
                " INTEGER, ",
                "baid", 
                " TEXT, ",
                "contact_id", 
                " TEXT, ",
                "atag", 
                " TEXT, ",
                "citycode",
                " TEXT ",
                ");");
        db.execSQL(sql_create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        WinLog.t("upgrade database from version " + oldVersion + " to "
                + newVersion);
        // Steps chain by bumping oldVersion: from 1 all three migrations run, from 2 the last two,
        // and from 3 only the atag/citycode step.
        if (1 == oldVersion) {
            upgrade1ToVersion2(db);
            oldVersion = 2;
        }
        if (2 == oldVersion) {
            upgrade2ToVersion3(db);
            oldVersion = 3;
        }
        
        if (3 == oldVersion) {
            upgrade3ToVersion4(db);
        }
    }
    
    private void upgrade1ToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE account_table ADD baid TEXT;");
    }
    
    private void upgrade2ToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE account_table ADD contact_id TEXT;");
    }
    
    private void upgrade3ToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE account_table ADD atag TEXT;");
        db.execSQL("ALTER TABLE account_table ADD citycode TEXT;");
    }
    

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade; here the
     * schema is left as it is and the change is only logged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        WinLog.t("downgrade database from version " + oldVersion + " to "
                + newVersion);
    }

    /**
     * Joins the parts in order; initial capacity is eight chars per part (22 parts in onCreate
     * give 176), and StringBuilder grows past that as needed.
     */
    String cat(String... ss) {
        StringBuilder sb = new StringBuilder(ss.length << 3) ;
        for (String s : ss) {
            sb.append(s);
        }
        return sb.toString();
    }

}
