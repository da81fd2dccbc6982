/*
 * Checks under Robolectric that the configuration bundled with the app reaches callers through the
 * UtilsConfigProperties getters and WinProperty's parameter lookup, and how lookups of absent keys
 * behave. FreshProcess.reset runs after each test, so the singletons holding the loaded
 * configuration are built again for the next one.
 */
package net.zenvotro.winbase.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WinPropertyTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }


    @Test
    public void bundledConfigIsReadThroughTheGetters() {
        String navi = UtilsConfigProperties.getNaviAddress();
        // Only the prefix is checked, so the port is left free; the value itself serves as the
        // failure message.
        assertTrue(navi, navi.startsWith("http://127.0.0.1:"));
        assertEquals("0", UtilsConfigProperties.getLoginMode());
        assertEquals("0", WinProperty.getInstance().getParameter(WinProperty.KEY_AREA_FILE_TYPE));
        assertFalse(UtilsConfigProperties.isDebug());
        assertFalse(UtilsConfigProperties.isParserManagerUseMultithread());
        assertFalse(UtilsConfigProperties.getPoiSwitch());
        assertEquals("0", UtilsConfigProperties.getEnablePush());
    }

    @Test
    public void missingKeysGiveNullOrTheDefault() {
        assertNull(WinProperty.getInstance().getParameter("NO_SUCH_KEY"));
        // With a default given, the expected result is the default trimmed: " 5 " comes back as
        // "5".
        assertEquals("5", WinProperty.getInstance().getParameter("NO_SUCH_KEY", " 5 "));
        // This key is absent from the bundled configuration, and the getter returns null for it
        // rather than a fallback value.
        assertNull(UtilsConfigProperties.getExchangeGiftScore());
    }
}
