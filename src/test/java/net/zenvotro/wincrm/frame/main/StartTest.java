package net.zenvotro.wincrm.frame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }


    @Test
    public void firstStartShowsWelcomeThenNaviThenTheBaLogin() throws Exception {
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        assertTrue(AppSteps.idleUntil(() -> start.findViewById(R.id.welcome_start) != null));
        start.findViewById(R.id.welcome_start).performClick();
        Intent next = AppSteps.waitForNext(start);
        assertNotNull(next);
        // no account yet: the cyridex build lands on its BA login
        assertEquals(WinbaLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
