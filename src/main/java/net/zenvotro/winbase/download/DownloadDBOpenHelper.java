/*
 * Opens the SQLite database behind the download code, which holds three tables: download items,
 * their thumbnails and their vote counts. One instance is shared through getInstance. onCreate
 * builds the current schema directly, while onUpgrade brings older files to that same schema one
 * version step at a time, so the two paths must end with identical columns.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvotro.winbase.winlog.WinLog;

public class DownloadDBOpenHelper extends SQLiteOpenHelper {

    private final static String TAG = DownloadDBOpenHelper.class.getSimpleName();

    private static final String mDbName = "download.db";

    private String DBNAME;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
     * version as oldVersion. Every raise needs a matching upgrade step below.
     */
    private static final int VERSION = 12;

    public static DownloadDBOpenHelper dbOpenHelper;

    private DownloadDBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
        DBNAME = dbName;
    }
    
    /**
     * Synchronized so that two threads racing on the first call cannot create two helpers. The
     * application context is kept so the shared instance does not hold an Activity, and any
     * context passed on later calls is ignored.
     */
    public static synchronized DownloadDBOpenHelper getInstance(Context context) {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DownloadDBOpenHelper(context.getApplicationContext(), mDbName);
        }
        
        return dbOpenHelper;
    }
    
    /**
     * Always download.db, since getInstance is the only caller of the private constructor.
     */
    String getDBName() {
        return DBNAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column list must match what the upgrade steps produce, e.g. res_encrypt, res_salt
        // and res_enc_len from version 4 and res_effect from version 12. A new column goes both
        // here and into a new upgrade step.
        String sql_create_table = cat(
                "CREATE TABLE ",
                "download_items",
                " (",
                "_id",
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                "res_id", " TEXT, ",
                "res_dt", " INTEGER, ",
                "res_category", " TEXT, ",
                "res_type", " INTEGER, ",
                "res_info", " TEXT, ",
                "res_desc", " TEXT, ",
                "res_version", " INTEGER, ",
                "res_url", " TEXT, ",
                "res_md5", " TEXT, ",
                "res_thumbnails", " INTEGER, ",
                "res_nw", " INTEGER, ",
                "res_active", " INTEGER, ",
                "res_start", " INTEGER, ",
                "res_end", " INTEGER, ",
                "res_replace", " INTEGER, ",
                "res_vendor", " TEXT, ",
                "res_size", " INTEGER, ",
                "res_completed", " INTEGER, ",
                "res_progress", " INTEGER, ",
                "res_dst", " TEXT, ",
                "res_encrypt", " INTEGER, ",
                "res_salt", " TEXT, ",
                "res_enc_len", " INTEGER, ",
                "res_task_state", " INTEGER, ",
                "res_tag", " TEXT, ",
                "res_alert_tag", " TEXT, ",
                "res_unzip_dir", " TEXT, ",
                "res_status_tag", " TEXT, ",
                "res_validity", " TEXT, ", 
                "res_long_press"," TEXT, ",
                "res_valid_tag"," INTEGER DEFAULT 0,",
                "res_effect", " TEXT ",
                ");");
        db.execSQL(sql_create_table);

        sql_create_table = cat(
                "CREATE TABLE ", "download_thumbnails", " (",
                "_id",
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                "download_id", " INTEGER, ",
                "thumb_url", " TEXT, ",
                "thumb_path", " TEXT, ",
                "res_completed", " INTEGER ",
                ");");
        db.execSQL(sql_create_table);

        // upgradeToVersion6 also creates download_votes, and both definitions must stay the same.
        sql_create_table = cat(
                "CREATE TABLE ", "download_votes", " (",
                "_id",
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                "res_id", " TEXT, ",
                "download_id", " INTEGER, ",
                "type", " TEXT, ",
                "name", " TEXT, ",
                "num", " INTEGER ",
                ");");
        db.execSQL(sql_create_table);
    }
    
    /**
     * Reserves room for 8 characters per piece, e.g. 13 pieces reserve 104. StringBuilder grows as
     * needed, so the estimate only saves copying.
     */
    String cat(String... ss) {
        StringBuilder sb = new StringBuilder(ss.length << 3);
        
        for (String s : ss) {
            sb.append(s);
        }
        
        return sb.toString();
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here the
     * change is only logged, and the database opens with the newer file's schema untouched.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WinLog.t("downgrade database from version " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 and 2 tables, which no step below upgrades, are dropped and rebuilt, losing
        // their rows. oldVersion stays below 3, so none of the later steps run, because onCreate
        // already has every column.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS " + "download_items");
            db.execSQL("DROP TABLE IF EXISTS " + "download_thumbnails");
            onCreate(db);
        }
        
        // Each step raises oldVersion so that the next check matches, letting one call run every
        // remaining step in order. For example, a version 9 file runs the steps to 10, 11 and 12.
        if (oldVersion == 3) {
            upgradeToVersion4(db);
            oldVersion = 4;
        }
        
        if (oldVersion == 4) {
            upgradeToVersion5(db);
            oldVersion = 5;
        }
        
        if (oldVersion == 5) {
            upgradeToVersion6(db);
            oldVersion = 6;
        }
        
        if (oldVersion == 6) {
            upgradeToVersion7(db);
            oldVersion = 7;
        }
        
        if (oldVersion == 7) {
            upgradeToVersion8(db);
            oldVersion = 8;
        }
        
        if (oldVersion == 8) {
            upgradeToVersion9(db);
            oldVersion = 9;
        }
        
        if (oldVersion == 9) {
            upgradeToVersion10(db);
            oldVersion = 10;
        }
        
        if (oldVersion == 10) {
            upgradeToVersion11(db);
            oldVersion = 11;
        }
        
        // The last step needs no oldVersion update, since no check follows it.
        if (oldVersion == 11) {
            upgradeToVersion12(db);
        }
    }
    
    private void upgradeToVersion4(SQLiteDatabase db) {
        // ALTER TABLE ADD leaves existing rows with NULL in each new column unless a default is
        // given.
        db.execSQL("ALTER TABLE download_items ADD res_encrypt INTEGER;");
        
        db.execSQL("ALTER TABLE download_items ADD res_salt TEXT;");
        
        db.execSQL("ALTER TABLE download_items ADD res_enc_len INTEGER;");
    }
    
    private void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_tag TEXT;");
    }
    
    private void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_unzip_dir TEXT;");
        
        String sql_create_table = cat(
                "CREATE TABLE ", "download_votes", " (",
                "_id",
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                "res_id", " TEXT, ",
                "download_id", " INTEGER, ",
                "type", " TEXT, ",
                "name", " TEXT, ",
                "num", " INTEGER ",
                ");");
        db.execSQL(sql_create_table);
    }
    
    private void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_task_state INTEGER;");
    }
    
    private void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_alert_tag TEXT;");
    }
    
    private void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_status_tag TEXT;");
        
        // Rows that existed before version 9 all get res_status_tag 'read'. Rows created
        // afterwards start with NULL unless the writer sets a value.
        db.execSQL("UPDATE download_items SET res_status_tag= 'read'");
    }
    
    private void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_validity TEXT;");
        db.execSQL("ALTER TABLE download_items ADD res_long_press TEXT;");
    }
    
    private void upgradeToVersion11(SQLiteDatabase db) {
        // DEFAULT 0 fills the new column with 0 in existing rows, matching the default declared in
        // onCreate.
        db.execSQL("ALTER TABLE download_items ADD res_valid_tag INTEGER DEFAULT 0;");
    }
    
    private void upgradeToVersion12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE download_items ADD res_effect TEXT;");
    }
}
