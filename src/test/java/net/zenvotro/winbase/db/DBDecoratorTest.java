/*
 * Tests DBDecorator's insert, query, update, updateBySet, delete and clearTable through a small
 * member table over a real SQLite file. setUp builds a DBHelperBase whose onCreate runs the
 * table's own create SQL, then wraps it in the MemberTable, which all tests use. Rows are written
 * with add and read back with get and count, so each assertion sees what reached the database.
 */
package net.zenvotro.winbase.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.FreshProcess;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBDecoratorTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /** A table wrapper as the app's own ones are written. */
    static class MemberTable extends DBDecorator {
        MemberTable(DBHelperBase helper) {
            super(helper);
        }

        @Override
        public String getCreatesql() {
            return "CREATE TABLE member (name TEXT, level TEXT, vip TEXT)";
        }

        @Override
        public String getDropsql() {
            return "DROP TABLE IF EXISTS member";
        }

        @Override
        public String getTableName() {
            return "member";
        }

        /**
         * vip is stored as the base class's YES or NO constants; the assertions below read them
         * back as the strings "YES" and "NO". insert returns the new row id, which is positive on
         * success.
         */
        long add(String name, String level, boolean vip) {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("level", level);
            cv.put("vip", vip ? YES : NO);
            return insert(USELESS, cv);
        }

        /**
         * Returns the first row matching the name as ContentValues, or null when none matches; the
         * cursor is closed in finally even if the conversion throws.
         */
        ContentValues get(String name) {
            Cursor c = query(null, "name = ?", new String[] {name}, null, null, null);
            try {
                return c.moveToFirst() ? getContentValuesFromCursor(c) : null;
            } finally {
                c.close();
            }
        }

        int count() {
            Cursor c = query(null, null, null, null, null, null);
            try {
                return c.getCount();
            } finally {
                c.close();
            }
        }
    }

    private MemberTable mTable;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The anonymous helper needs the table's create SQL, but the table is built after the
        // helper; the holder is filled before any database access, so onCreate, which runs on
        // first open, finds it set.
        final MemberTable[] holder = new MemberTable[1];
        DBHelperBase helper = new DBHelperBase(context, "decorator_test.db", 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(holder[0].getCreatesql());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        mTable = holder[0] = new MemberTable(helper);
    }

    @Test
    public void updateBySetWritesEverySetValueOfTheMatchingRowOnly() {
        // The apostrophe in the name checks that a where value containing a quote still matches
        // exactly its own row in updateBySet.
        mTable.add("O'Neil", "1", false);
        mTable.add("Lee", "1", false);

        Map<String, String> set = new LinkedHashMap<String, String>();
        set.put("level", "3");
        set.put("vip", "YES");
        Map<String, String> where = new LinkedHashMap<String, String>();
        where.put("name", "O'Neil");
        // Both set entries apply to the O'Neil row only; Lee keeps level "1" and vip "NO".
        mTable.updateBySet("member", set, where);

        ContentValues oneil = mTable.get("O'Neil");
        assertEquals("3", oneil.getAsString("level"));
        assertEquals("YES", oneil.getAsString("vip"));
        ContentValues lee = mTable.get("Lee");
        assertEquals("1", lee.getAsString("level"));
        assertEquals("NO", lee.getAsString("vip"));
    }

    @Test
    public void updateBySetWithANullValueRunsNothingAndNoWhereUpdatesAll() {
        mTable.add("A", "1", false);
        mTable.add("B", "2", false);

        Map<String, String> set = new LinkedHashMap<String, String>();
        set.put("level", null);
        // A null value in the set map leaves level at "1", so nothing is written; a null where map
        // with "9" then updates every row, A and B.
        mTable.updateBySet("member", set, null);
        assertEquals("1", mTable.get("A").getAsString("level"));

        set.put("level", "9");
        mTable.updateBySet("member", set, null);
        assertEquals("9", mTable.get("A").getAsString("level"));
        assertEquals("9", mTable.get("B").getAsString("level"));
    }

    @Test
    public void insertUpdateDeleteAndClearGoThroughTheTable() {
        assertTrue(mTable.add("A", "1", true) > 0);
        mTable.add("B", "2", false);

        ContentValues cv = new ContentValues();
        cv.put("level", "5");
        // update returns the number of rows changed: one, since only B matches.
        assertEquals(1, mTable.update(cv, "name = ?", new String[] {"B"}));
        assertEquals("5", mTable.get("B").getAsString("level"));

        assertEquals(1, mTable.delete("name = ?", new String[] {"A"}));
        assertEquals(1, mTable.count());

        // clearTable removes every row while the table stays queryable, so count gives 0.
        mTable.clearTable();
        assertEquals(0, mTable.count());
    }
}
