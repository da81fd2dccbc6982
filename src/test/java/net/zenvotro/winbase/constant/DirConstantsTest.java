package net.zenvotro.winbase.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import net.zenvotro.winbase.utils.UtilsDir;
import net.zenvotro.winbase.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirConstantsTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    @Test
    public void appDirsLieUnderTheHomeDirOnExternalStorageAndAreCreated() throws Exception {
        // fixed when the class loads: the external storage of the first test in this class loader
        assertEquals(DirConstants.DEFAULT_SD_DIR + File.separator + DirConstants.mHomeDir + File.separator,
                DirConstants.DEFAULT_DIR);
        assertTrue(DirConstants.DEFAULT_SD_DIR.endsWith(Environment.getExternalStorageDirectory().getName()));
        assertTrue(DirConstants.DEFAULT_BUSINESS_RES_DIR.startsWith(DirConstants.DEFAULT_DIR));
        assertTrue(DirConstants.GROWTHLOG_PIC_DIR.startsWith(DirConstants.DEFAULT_IMG_DIR));

        UtilsDir.createDirs();
        assertTrue(new File(DirConstants.DEFAULT_IMG_DIR).isDirectory());
        assertTrue(new File(DirConstants.DEFAULT_BUSINESS_RES_DIR).isDirectory());
        assertTrue(new File(DirConstants.DEFAULT_ADVERT_DIR).isDirectory());
    }
}
