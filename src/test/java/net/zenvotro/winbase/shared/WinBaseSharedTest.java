/*
 * Exercises WinBaseShared's preference storage on the Robolectric application and compares what
 * its getters return with what the raw SharedPreferences files hold. In encrypted-entry mode
 * values are stored as something other than their plain text but read back unchanged, while the
 * wifi MAC key stays plain. In plain mode strings, ints and booleans are stored as given, and a
 * named file can be cleared. The static encrypted-entry flag is switched off after each test, and
 * FreshProcess.reset makes the next test build its singletons anew.
 */
package net.zenvotro.winbase.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenvotro.winbase.FreshProcess;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WinBaseSharedTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * WinBaseShared and the raw reads both use this application context, so they see the same
     * preference files.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The encrypted-entry flag is static and outlives a test; turning it off here keeps
        // plainEntryAndTypedValues' raw read of KEY_SRC from meeting a value written in encrypted
        // mode.
        WinBaseShared.setIsSimpEntry(false);
    }

    private SharedPreferences raw(String name) {
        // Reads a file directly, bypassing WinBaseShared, to show exactly what was stored; mode 0
        // is MODE_PRIVATE.
        return mContext.getSharedPreferences(name, 0);
    }

    @Test
    public void encryptedEntryStoresCipherAndReadsBackPlain() {
        WinBaseShared.setIsSimpEntry(true);
        WinBaseShared.setShared(mContext, WinBaseShared.KEY_USER_ID, "会员13800001111");
        WinBaseShared.setShared(mContext, WinBaseShared.KEY_WIFI_MAC, "00:11:22:33:44:55");
        // The four-argument form names the preference file; a value containing a quote is also
        // stored enciphered and must come back exactly.
        WinBaseShared.setShared(mContext, "token", "abc'123", WinBaseShared.SHARED_ACCOUNT);

        String stored = raw(WinBaseShared.SHARED).getString(WinBaseShared.KEY_USER_ID, null);
        // Only inequality with the plain text is asserted; the stored form itself is not checked.
        assertFalse("会员13800001111".equals(stored));
        assertEquals("会员13800001111", WinBaseShared.getShared(mContext, WinBaseShared.KEY_USER_ID));
        // the wifi mac is kept plain in the default file
        assertEquals("00:11:22:33:44:55", raw(WinBaseShared.SHARED).getString(WinBaseShared.KEY_WIFI_MAC, null));
        assertEquals("00:11:22:33:44:55", WinBaseShared.getShared(mContext, WinBaseShared.KEY_WIFI_MAC));
        assertFalse("abc'123".equals(raw(WinBaseShared.SHARED_ACCOUNT).getString("token", null)));
        assertEquals("abc'123", WinBaseShared.getShared(mContext, "token", WinBaseShared.SHARED_ACCOUNT));

        // a null value leaves the stored one in place in encrypted mode
        WinBaseShared.setShared(mContext, WinBaseShared.KEY_USER_ID, (String) null);
        assertEquals("会员13800001111", WinBaseShared.getShared(mContext, WinBaseShared.KEY_USER_ID));
    }

    @Test
    public void plainEntryAndTypedValues() {
        WinBaseShared.setShared(mContext, WinBaseShared.KEY_SRC, "cyridex");
        assertEquals("cyridex", raw(WinBaseShared.SHARED).getString(WinBaseShared.KEY_SRC, null));
        assertNull(WinBaseShared.getShared(mContext, "never_set"));

        // An int key that was never written reads as -1.
        assertEquals(-1, WinBaseShared.getIntShared(mContext, WinBaseShared.KEY_MAX_DOWNLOAD_THREAD));
        WinBaseShared.setShared(mContext, WinBaseShared.KEY_MAX_DOWNLOAD_THREAD, 3);
        assertEquals(3, WinBaseShared.getIntShared(mContext, WinBaseShared.KEY_MAX_DOWNLOAD_THREAD));

        // Until the key is written, the default passed in is returned, here true.
        assertTrue(WinBaseShared.getBooleanShared(mContext, WinBaseShared.KEY_INIT_DONE, true));
        WinBaseShared.setShared(mContext, WinBaseShared.KEY_INIT_DONE, false);
        assertFalse(WinBaseShared.getBooleanShared(mContext, WinBaseShared.KEY_INIT_DONE, true));

        WinBaseShared.setShared(mContext, "token", "t1", WinBaseShared.SHARED_ACCOUNT);
        // clearDatas reports true and empties the named account file, so the token written just
        // before is gone.
        assertTrue(WinBaseShared.clearDatas(mContext, WinBaseShared.SHARED_ACCOUNT));
        assertNull(WinBaseShared.getShared(mContext, "token", WinBaseShared.SHARED_ACCOUNT));
    }
}
