/*
 * Hand-builds download.db as a version 2 database holding only the older columns, then lets the
 * DownloadDBOpenHelper singleton open it. Opening must bring the schema to the current one: the
 * queries fail with an SQLite error if a named column of download_items or the download_votes
 * table is missing, which fails the test.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloads' database: one stored by an older version of the app opens with the current schema. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDBOpenHelperTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    @Test
    public void aVersionTwoDatabaseOpensWithEveryCurrentTableAndColumn() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadDBOpenHelper helper = DownloadDBOpenHelper.getInstance(context);
        // The helper is closed before the file is deleted and rewritten, so it holds no connection
        // to the old file and reopens it fresh below.
        helper.close();
        context.deleteDatabase("download.db");
        // The databases folder may not exist yet, and openOrCreateDatabase on a bare file path
        // needs it.
        context.getDatabasePath("download.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("download.db"), null);
        old.execSQL("CREATE TABLE download_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, res_id TEXT, res_url TEXT)");
        old.execSQL("CREATE TABLE download_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER)");
        // The stored version is what the helper compares with its own when opening, choosing which
        // create or upgrade steps to run.
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = helper.getReadableDatabase();
        // Querying the newer columns by name is the check; the cursor is closed at once since only
        // the absence of an error matters.
        db.query("download_items", new String[]{"res_encrypt", "res_unzip_dir", "res_valid_tag", "res_effect"},
                null, null, null, null, null).close();
        db.query("download_votes", null, null, null, null, null, null).close();
    }
}
