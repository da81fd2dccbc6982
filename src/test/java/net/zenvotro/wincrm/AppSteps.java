package net.zenvotro.wincrm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsConfigProperties;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.UserService;

/**
 * Steps the tests share: the navi fetch as the start screen does it, a signed-in start, opening a tree node as
 * a tap does, and bounded waits on the main looper.
 */
public class AppSteps {

    /**
     * Idles the main looper, letting the app's threads run, until done holds or about 15 s pass; returns done's
     * value. The looper's clock moves 50 ms a 20 ms step, so the app's own timeouts (the navi's 10 s) keep their
     * order against real replies.
     */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        boolean holds = done.call();
        for (int step = 0; step < 750 && !holds; step++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // a real pause for the app's threads (Robolectric turns Thread.sleep into a clock move)
            synchronized (done) {
                done.wait(20);
            }
            holds = done.call();
        }
        return holds;
    }

    /** The next activity the given one starts, waiting for it; null when none comes. */
    public static Intent waitForNext(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Fetches and saves the navi from the configured address, as StartFragmentActivityInitiator does. */
    public static void fetchNavi(Context context) throws InterruptedException {
        final Response[] navi = new Response[1];
        final CountDownLatch done = new CountDownLatch(1);
        ParserManager parser = ParserManager.getInstance(context);
        int reqCode = ParserManager.getReqCode();
        parser.addListener(reqCode, new IParserListener() {
            @Override
            public void onResult(int type, int reqCode, Response response, String errInfo) {
                navi[0] = response;
                done.countDown();
            }
        });
        parser.getInfo(reqCode, -1, UtilsConfigProperties.getNaviAddress(), null, false);
        assertTrue("no navi", done.await(10, TimeUnit.SECONDS));
        parser.removeListener(reqCode);
        NaviHelper.getInstance(context).saveNaviModel(navi[0].mContent);
    }

    /**
     * Starts as the app does after a sign-in: the navi and the error texts fetched, the bundled tree stored, and
     * a new member with this mobile registered with the SMS code the server sent (113, 103), then logged in as
     * the BA login screen does (101). Returns the server's user.
     */
    public static UserService.User signIn(Context context, StandInServer server, final String mobile)
            throws Exception {
        fetchNavi(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
        final boolean[] treeDone = new boolean[1];
        new Initiator(context).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                treeDone[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        final Response[] reply = new Response[1];
        IRequestListener listener = new IRequestListener() {
            @Override
            public void onUserRequestResult(Response response, String msg, Object result) {
                reply[0] = response;
            }
        };
        final WinUserManager users = WinUserManager.getUserManager(context);
        users.getSmsCode(mobile, 0, listener);
        assertTrue(idleUntil(() -> treeDone[0] && server.mUsers.mOutbox.containsKey(mobile)
                && ErrorInfoConstants.getErrMsg(UserService.ERR_CODE_EXPIRED) != null));
        String pwd = WinProtocolBase.hashString("abc123");
        reply[0] = null;
        users.register(mobile, "", pwd, server.mUsers.mOutbox.get(mobile).code, "", "", "", listener);
        assertTrue(idleUntil(() -> reply[0] != null && reply[0].mError == 0));
        users.loginEnterprise(mobile, pwd, listener, 0);
        assertTrue(idleUntil(() -> users.isLogin() && users.getBaUserInfo() != null));
        return server.mUsers.mUsers.get(mobile);
    }

    /** The intent NaviEngine starts for a node of the tree, as a tap on the node does. */
    public static Intent open(String treecode) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new NaviEngine(null, new ResourceObject(treecode), host).doAction();
        return waitForNext(host);
    }

    /** Starts a screen with the given intent and lets it settle. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
