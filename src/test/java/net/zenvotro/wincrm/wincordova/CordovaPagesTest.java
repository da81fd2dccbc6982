/*
 * Tests the Cordova screens WebActionCommonActivity and WebContentActivity: the URLs and titles
 * they load, and the WebAction calls their pages make through cordova.exec. setUp empties the
 * server's users, fetches the navi and the bundled data, and waits until the error texts are
 * known. exec plays the page's side of a call by invoking the "_cordovaNative" JavaScript
 * interface on its own thread and then idling the main looper. answer reads the callbackFromNative
 * script the app evaluates in reply and returns the single result object. Tests check replies,
 * started activities, broadcasts and server state, both for a logged-in member and for a guest.
 */
package net.zenvotro.wincrm.wincordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.zenvotro.component.common.MallConstants;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.protocol.datamodle.M152Request;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.config.WinConfig;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.frame.contentmgr.activity.Comments_Activity;
import net.zenvotro.wincrm.frame.contentshare.webcontent.ShareListActivity;
import net.zenvotro.wincrm.frame.mall.manager.MallManager;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.WebService;

/** The Cordova web screens and the web actions their pages call through cordova.exec. */
@RunWith(RobolectricTestRunner.class)
public class CordovaPagesTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * The member most tests log in as; the user table is cleared in setUp, so no account carries
     * over from an earlier test.
     */
    private static final String PHONE = "13700000003";
    private static StandInServer sServer;
    private Context mContext;
    /**
     * Numbers the callback ids within a test: WebAction1, WebAction2 and so on. JUnit makes a new
     * instance for each test, so numbering restarts at 1.
     */
    private int mCalls;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        sServer.mUsers.mUsers.clear();
        AppSteps.fetchNavi(mContext);
        // the error texts come with the navi
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
        AppSteps.initBundledData(mContext);
        // The guest test compares a toast with this text, so setUp waits until the navi has
        // supplied it.
        assertTrue(AppSteps.idleUntil(() -> ErrorInfoConstants.getErrMsg(WebService.ERR_NO_COUPON) != null));
    }

    private static String loaded(WebView view) throws Exception {
        // The wait's result is ignored; if nothing has loaded in time, the method returns null and
        // the caller's assertion fails.
        AppSteps.idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * The page calls a web action as its cordova.exec does: _cordovaNative.exec(service, action, callbackId,
     * argsJson), on the WebView's JavaScript thread. Returns the callback id.
     */
    private String exec(WinWebView view, String action, Object... args) throws Exception {
        // Each call gets an id of its own, so answer can match the reply to this call even after
        // several calls.
        String id = "WebAction" + (++mCalls);
        WinWebView.CordovaNative bridge = (WinWebView.CordovaNative) shadowOf(view).getJavascriptInterface(
                "_cordovaNative");
        // The arguments become one JSON array string: ("X", "0") becomes ["X","0"], and a
        // JSONObject argument is nested as an object.
        Thread js = new Thread(() -> bridge.exec("WebAction", action, id, new JSONArray(Arrays.asList(args))
                .toString()));
        js.start();
        // Joining waits until the bridge call returns, and idling the main looper then runs the
        // work the action posted to the main thread.
        js.join();
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** The result the app hands the page's callback: cordova.callbackFromNative(id, true, 1, [result], false). */
    private static JSONObject answer(WinWebView view, String id) throws Exception {
        String call = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",true,1,[";
        assertTrue(AppSteps.idleUntil(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript())
                .startsWith(call)));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // Strips the fixed prefix and the "],false);" suffix, leaving the one result object. For
        // example, cordova.callbackFromNative("WebAction1",true,1,[{"taskstatus":"1"}],false);
        // gives {"taskstatus":"1"}.
        return new JSONObject(js.substring(call.length(), js.length() - "],false);".length()));
    }

    @Test
    public void webNodeOpensItsPageWithTheMembersFields() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        WebActionCommonActivity page = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        Uri url = Uri.parse(loaded(page.mWebView));
        JSONObject member = sServer.mUsers.mUsers.get(PHONE).profile;
        // Without its query, the loaded URL is the node's page on the server; the query carries
        // the member's customerId as userid and the nickName.
        assertEquals(sServer.base() + "/web/index.html", url.buildUpon().clearQuery().toString());
        assertEquals(member.getString("customerId"), url.getQueryParameter("userid"));
        assertEquals(member.getString("nickName"), url.getQueryParameter("nickName"));
    }

    @Test
    public void webContentShowsTheOfflinePackAndARemotePage() throws Exception {
        File index = new File(DirConstants.DEFAULT_WEB_DIR, "index.html");
        // The offline web pack is unpacked into DEFAULT_WEB_DIR in the background, so the test
        // waits for its index page.
        assertTrue(AppSteps.idleUntil(index::exists));
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("会员服务"));
        // a content pack, as the content lists open it
        Intent local = new Intent(mContext, WebContentActivity.class).putExtra("contentdir",
                DirConstants.DEFAULT_WEB_DIR).putExtra("contentid", "web").putExtra("contenttitle", "离线网页");
        WebContentActivity pack = Robolectric.buildActivity(WebContentActivity.class, local).setup().get();
        assertEquals("file://" + index.getPath(), loaded(pack.mWebView));
        TitleBarView title = (TitleBarView) pack.findViewById(R.id.title_bar);
        assertEquals("离线网页", title.getCenterTitle());

        // A plain activity acts as the caller so that the intent startWebContentActivity builds
        // can be captured and then started by hand.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WinCordovaHelper.startWebContentActivity(caller, sServer.base() + "/web/index.html", "会员服务");
        Intent remote = shadowOf(caller).getNextStartedActivity();
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, remote).setup().get();
        assertEquals(sServer.base() + "/web/index.html", loaded(page.mWebView));
        assertEquals("会员服务", ((TitleBarView) page.findViewById(R.id.title_bar)).getCenterTitle());
    }

    @Test
    public void anArticleGivenAsTextCanBeShared() throws Exception {
        // "contentarticle" passes the article as HTML text instead of a directory; sharing still
        // needs "contentid".
        Intent article = new Intent(mContext, WebContentActivity.class).putExtra("contentarticle", "<p>会员日</p>")
                .putExtra("contentid", "a1").putExtra("contenttitle", "会员日");
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, article).setup().get();
        ((TitleBarView) page.findViewById(R.id.title_bar)).getRightButton().getDefaultView().performClick();
        // The title bar's right button opens ShareListActivity with the same content id.
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("a1", share.getStringExtra("contentid"));
    }

    @Test
    public void remoteOperationSendsTheTaskAndAnswersItsStatus() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        WebActionCommonActivity page = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        String id = exec(page.mWebView, "RemoteOperation", "", "u88", "https://shop.example", "2", "T1", "1");
        assertEquals("1", answer(page.mWebView, id).getString("taskstatus"));
        // The server stores the task under the member's customerId, then "/", then the task id
        // passed as the fifth argument, "T1".
        JSONObject task = sServer.mWeb.mTasks.get(sServer.mUsers.mUsers.get(PHONE).profile.getString("customerId")
                + "/T1");
        assertEquals("https://shop.example", task.getString("website"));
        assertEquals("u88", task.getString("cmuser"));
        assertEquals("2", task.getString("type"));
    }

    @Test
    public void commentActionOpensTheCommentsAndTellsThePageOnReturn() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        Intent intent = new Intent(mContext, WebContentActivity.class).putExtra("contentdir",
                DirConstants.DEFAULT_WEB_DIR).putExtra("contentid", "web").putExtra("contenttitle", "离线网页");
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        exec(page.mWebView, "commentAction");
        // The comments screen is started for a result, so the page learns when it closes.
        ShadowActivity.IntentForResult comments = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Comments_Activity.class.getName(), comments.intent.getComponent().getClassName());
        assertEquals("web", comments.intent.getStringExtra("mContentId"));
        assertEquals("webs", comments.intent.getStringExtra("sharecontent"));
        // A RESULT_OK return makes the page call onDeviceReady again through a javascript: URL.
        shadowOf(page).receiveResult(comments.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onDeviceReady()", shadowOf(page.mWebView).getLastLoadedUrl());
    }

    @Test
    public void baScoreSuccessTellsTheScreensTheNewScores() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        WebActionCommonActivity page = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        // The scores are passed as strings, and the same strings come back in the BA_UPDATE_SCORE
        // extras.
        JSONObject scores = new JSONObject().put("useScore", "120").put("allScore", "150").put("ration", "80%")
                .put("rank", "3").put("level", "1").put("star", "2");
        exec(page.mWebView, "getBAScoreSuccess", scores, new JSONObject().put("title", "签到").put("reward", "5"));
        Map<String, Intent> told = new HashMap<String, Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The shared action prefix is stripped so lookups use short names; if an action was
            // broadcast twice, the later intent replaces the earlier one.
            told.put(intent.getAction().replace("cyridex.net.zenvotro.action.", ""), intent);
        }
        // The second argument, the reward object, comes back as the first score entry of the
        // BaUserInfo in the "ba_animation" extra.
        BaUserInfo won = (BaUserInfo) told.get("BA_ANIMATION").getSerializableExtra("ba_animation");
        assertEquals("签到", won.getScoreDataList().get(0).getTitle());
        assertEquals("mine_web", told.get("BA_UPDATE_COMPLETE").getStringExtra("treecode"));
        assertEquals("120", told.get("BA_UPDATE_SCORE").getStringExtra("useScore"));
        assertEquals("2", told.get("BA_UPDATE_SCORE").getStringExtra("star"));
    }

    @Test
    public void couponStatusAnswersWhatTheMemberHoldsAndWhatIsLeft() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        WebActionCommonActivity page = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        JSONObject status = answer(page.mWebView, exec(page.mWebView, "getCouponStatus", WebService.SHAKE_COUPON,
                "0"));
        assertEquals("0", status.getString("status"));
        assertEquals("0", status.getString("count"));
        // For a member holding none, status and count are both "0", and leftCount echoes how many
        // the server has left.
        assertEquals(String.valueOf(sServer.mWeb.mCoupons.get(WebService.SHAKE_COUPON).left),
                status.getString("leftCount"));
    }

    @Test
    public void scoreUserInfoAnswersTheMembersAddressAndScore() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        JSONObject member = sServer.mUsers.mUsers.get(PHONE).profile;
        // Saves an address through the mall manager first, so getScoreUserInfo has an address to
        // return; the server keeps it in the profile's addresses array.
        M152Request address = new M152Request();
        address.setUserId(member.getString("customerId"));
        address.setOpType(String.valueOf(MallConstants.ADDRESS_OPTYPE_ADD));
        address.setName("张三");
        address.setMobile(PHONE);
        address.setAddress("深圳市南山区科技路1号");
        address.setAreaSysNo("4403");
        final Response[] saved = new Response[1];
        MallManager.managerAddress(mContext, address, (type, response, msg) -> saved[0] = response);
        assertTrue(AppSteps.idleUntil(() -> saved[0] != null));

        WebActionCommonActivity page = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        JSONObject info = answer(page.mWebView, exec(page.mWebView, "getScoreUserInfo"));
        // The first saved address, whose server-assigned id the reply must carry.
        JSONObject kept = member.getJSONArray("addresses").getJSONObject(0);
        assertEquals("0", info.getString("errorType"));
        assertEquals(kept.getString("addressId"), info.getString("addressId"));
        assertEquals("张三", info.getString("receiverName"));
        assertEquals("深圳市南山区科技路1号", info.getString("receiverAddress"));
        assertEquals(member.getString("customerId"), info.getString("customerId"));
        assertEquals(member.getString("totalPoints"), info.getString("userScore"));
    }

    @Test
    public void aCallTheAppCannotRunFailsBackToThePage() throws Exception {
        // Neither a content id nor a login is set, so this page runs every call as a guest.
        Intent intent = new Intent(mContext, WebContentActivity.class).putExtra("contentdir",
                DirConstants.DEFAULT_WEB_DIR);
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        // no such action; an action given no arguments
        for (String action : new String[] {"share", "alert"}) {
            String id = exec(page.mWebView, action);
            // A call the app cannot run is answered with a failure callback: false, status 7, and
            // a one-element message array holding the action's name.
            assertTrue(AppSteps.idleUntil(() -> ("cordova.callbackFromNative(\"" + id + "\",false,7,[\"" + action
                    + "\"],false);").equals(shadowOf(page.mWebView).getLastEvaluatedJavascript())));
        }
    }

    @Test
    public void aGuestIsSentToLogInAndMayOnlyAskPublicCoupons() throws Exception {
        Intent intent = new Intent(mContext, WebContentActivity.class).putExtra("contentdir",
                DirConstants.DEFAULT_WEB_DIR).putExtra("contentid", "web");
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        // The login screen WinConfig names, used below to check where the member-only coupon query
        // sends a guest.
        ComponentName login = WinConfig.getLoginIntent(page, null).getComponent();
        // For a guest, commentAction opens the login screen instead of the comments.
        exec(page.mWebView, "commentAction");
        assertEquals(FC_2132_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent()
                .getClassName());
        exec(page.mWebView, "getCouponStatus", WebService.SHAKE_COUPON, "0");
        assertEquals(login, shadowOf(page).getNextStartedActivity().getComponent());
        // type 1 needs no member
        JSONObject status = answer(page.mWebView, exec(page.mWebView, "getCouponStatus", WebService.SHAKE_COUPON,
                "1"));
        assertEquals("0", status.getString("count"));
        // An unknown coupon type is answered with a toast showing the ERR_NO_COUPON text that
        // setUp waited for.
        exec(page.mWebView, "getCouponStatus", "NOPE", "1");
        assertTrue(AppSteps.idleUntil(() -> ErrorInfoConstants.getErrMsg(WebService.ERR_NO_COUPON)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aWebPagesPhoneLinksDialAndAFailedLoadReloadsOnATap() throws Exception {
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
        ConnectivityManager network = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the page shows the web_load_failed text through
        // loadDataWithBaseURL instead of loading its URL; the saved info is restored before the
        // tap.
        shadowOf(network).setActiveNetworkInfo(null);
        WebActionCommonActivity page = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        assertTrue(AppSteps.idleUntil(() -> shadowOf(page.mWebView).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(page.mWebView).getLastLoadDataWithBaseURL().data.contains(
                mContext.getString(R.string.web_load_failed)));
        assertNull(shadowOf(page.mWebView).getLastLoadedUrl());
        shadowOf(network).setActiveNetworkInfo(connected);
        // A down and an up at the same point make a tap, which reloads the node's URL now that the
        // network is back.
        page.mWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.mWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(loaded(page.mWebView).startsWith(sServer.base() + "/web/index.html?userid="));

        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // A true return means the app handles the link itself: tel links start ACTION_DIAL with
        // the same URI, and sms links start ACTION_SENDTO.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "tel:4008001234"));
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "sms:10086"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        // An http page on the server returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(page.mWebView, sServer.base() + "/web/coupon"));
    }
}
