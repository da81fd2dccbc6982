package net.zenvotro.wincrm.frame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;
import net.zenvotro.wincrm.R;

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

    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Idles the main looper, letting background threads run, until an activity is started or time runs out. */
    static Intent waitForNext(Activity activity, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void firstStartShowsWelcomeThenNaviThenTheBaLogin() throws Exception {
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (start.findViewById(R.id.welcome_start) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(start.findViewById(R.id.welcome_start));
        start.findViewById(R.id.welcome_start).performClick();
        Intent next = waitForNext(start, 15000);
        assertNotNull(next);
        // no account yet: the cyridex build lands on its BA login
        assertEquals(WinbaLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
