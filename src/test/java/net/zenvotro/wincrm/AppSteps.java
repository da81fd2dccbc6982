package net.zenvotro.wincrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol103;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.wincrm.frame.action.NaviActionService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import static org.junit.Assert.assertNotNull;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import standin.UserService;

/**
 * Steps the tests share: the navi fetch as the start screen does it, bounded waits on the main looper, the main
 * tabs after the start, a member's sign-up, and a finger's taps and drags.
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
            public Boolean call() throws Exception {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                // the installer of a bundled app (assets/apps) that the main screen opens on entry is not a next step
                if (next[0] != null && next[0].getData() != null && java.util.Arrays.asList(
                        activity.getAssets().list("apps")).contains(next[0].getData().getLastPathSegment())) {
                    next[0] = null;
                }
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

    /** What a WinUserManager request answered: the response and the text of its error code. */
    public static class Answer implements IRequestListener {
        public volatile Response response;
        public volatile String msg;

        @Override
        public void onUserRequestResult(Response response, String msg, Object result) {
            this.msg = msg;
            this.response = response;
        }
    }

    /** Sends one WinUserManager request and waits for its answer. */
    public static Answer send(Consumer<IRequestListener> request) throws Exception {
        final Answer answer = new Answer();
        request.accept(answer);
        assertTrue("no answer", idleUntil(() -> answer.response != null));
        return answer;
    }

    /**
     * Registers a member on the server with an SMS code (110) and 103, the password hashed as the register screens
     * send it; the app itself stays logged out. Needs the navi.
     */
    public static void registerMember(Context context, StandInServer server, String mobile, String password)
            throws Exception {
        new WinProtocol110(context, mobile).sendRequest(false);
        assertTrue(idleUntil(() -> server.mUsers.mOutbox.containsKey(mobile)));
        new WinProtocol103(context, mobile, null, WinProtocolBase.hashString(password),
                server.mUsers.mOutbox.get(mobile).code, null, null, null).sendRequest(false);
        assertTrue(idleUntil(() -> server.mUsers.mUsers.containsKey(mobile)));
    }

    /**
     * Fetches the navi, then registers a new member as the sign-up screen does (113 sends the SMS code, 103 takes
     * it); the app stays logged in as that member.
     */
    public static void register(Context context, StandInServer server) throws Exception {
        fetchNavi(context);
        final String mobile = String.valueOf(13900000000L + server.mUsers.mUsers.size());
        final Response[] reply = new Response[1];
        WinUserManager users = WinUserManager.getUserManager(context);
        users.getSmsCode(mobile, 0, (response, msg, result) -> reply[0] = response);
        assertTrue("no code", idleUntil(() -> reply[0] != null) && reply[0].mError == 0);
        reply[0] = null;
        users.register(mobile, "", "pwd123456", server.mUsers.mOutbox.get(mobile).code, "", "", "",
                (response, msg, result) -> reply[0] = response);
        assertTrue("not registered", idleUntil(() -> reply[0] != null) && reply[0].mError == 0);
    }

    /** Registers a member (registerMember) and logs the app in as it with 102, as the member login sends it. */
    public static void logInMember(Context context, StandInServer server, String mobile, String password)
            throws Exception {
        registerMember(context, server, mobile, password);
        final Response[] reply = new Response[1];
        WinUserManager.getUserManager(context).login102(mobile, WinProtocolBase.hashString(password),
                (response, msg, result) -> reply[0] = response);
        assertTrue(idleUntil(() -> reply[0] != null));
        assertEquals(0, reply[0].mError);
    }

    /** Runs the start-up's Initiator: stores the bundled tree (waited for) and starts copying the offline web pack. */
    public static void initBundledData(Context context) throws Exception {
        final boolean[] done = new boolean[1];
        new Initiator(context).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                done[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        assertTrue(idleUntil(() -> done[0]));
    }

    /** Opens the screen a node's action starts, as a tap on the node does; checks it is that screen. */
    public static <T extends Activity> T openNode(String treecode, Class<T> screen) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new NaviEngine(null, new ResourceObject(treecode), caller).doAction();
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The main tabs as the program shows them after its start: the bundled tree loaded, the navi fetched
     * (GET_NAVI_COMPLETE told, so the error-code table is fetched too), MainTabActivity started.
     */
    public static MainTabActivity openMainTabs(Context context) throws Exception {
        final boolean[] loaded = new boolean[1];
        new Initiator(context).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                loaded[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        assertTrue("no tree", idleUntil(() -> loaded[0]));
        fetchNavi(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
        return open(ResourceObjBase.getMainTabIntent(context));
    }

    /**
     * Registers a new member with the SMS code the server sent (113, 103) and logs in with 101, as the cyridex
     * sign-up and login screens do (the login stores the BA info the BA screens read).
     */
    public static void signUp(Context context, StandInServer server, String mobile) throws Exception {
        final WinUserManager users = WinUserManager.getUserManager(context);
        final int[] step = new int[1];
        users.getSmsCode(mobile, 0, (response, msg, result) -> step[0] = 1);
        assertTrue(idleUntil(() -> step[0] == 1));
        String code = server.mUsers.mOutbox.get(mobile).code;
        users.register(mobile, null, "pw123456", code, null, null, null, (response, msg, result) -> step[0] = 2);
        assertTrue(idleUntil(() -> step[0] == 2));
        users.loginEnterprise(mobile, "pw123456", (response, msg, result) -> step[0] = response.mError == 0 ? 3 : -1, 0);
        assertTrue("not logged in", idleUntil(() -> step[0] == 3 && users.isLogin()));
    }

    public static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The shown text view in root with that text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the text as a finger does once it is shown (a bounded wait): the click of its view or of a parent, or
     * the list row it is in.
     */
    public static void tap(final View root, final String text) throws Exception {
        assertTrue("not shown: " + text, idleUntil(() -> find(root, text) != null));
        View view = find(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the text on the activity's screen and starts the activity that opens. */
    public static <T extends Activity> T tapOpen(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
        return open(waitForNext(activity));
    }

    /** A finger drags the list up by half its height, slowly, and lets go. */
    public static void dragUp(View list) {
        long start = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        int from = list.getHeight() * 3 / 4;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 100, MotionEvent.ACTION_MOVE, x,
                    from - step * list.getHeight() / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 1100, MotionEvent.ACTION_UP, x, list.getHeight() / 4, 0));
    }

    /** Starts a screen with the given intent and lets it settle. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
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

    /** The host runs the sync service that the last sync broadcast (a login, a main-screen entry) asked for. */
    public static void runSync(Context context) {
        Intent sync = null;
        for (Intent next; (next = Shadows.shadowOf((android.app.Application) context).getNextStartedService()) != null; ) {
            sync = NaviActionService.class.getName().equals(next.getComponent().getClassName()) ? next : sync;
        }
        assertNotNull("no sync", sync);
        Robolectric.buildService(NaviActionService.class, sync).create().startCommand(0, 1);
    }
}
