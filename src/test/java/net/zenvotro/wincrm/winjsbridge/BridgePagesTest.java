package net.zenvotro.wincrm.winjsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.zenvotro.component.common.MallConstants;
import net.zenvotro.component.protocol.datamodle.M152Request;
import net.zenvotro.component.protocol.datamodle.ProdInfo;
import net.zenvotro.component.protocol.p1xx.WinProtocol152;
import net.zenvotro.component.protocol.p7xx.WinProtocol704;
import net.zenvotro.component.protocol.p7xx.WinProtocol709;
import net.zenvotro.component.protocol.p7xx.model.M709Request;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.frame.mall.manager.MallManager;
import net.zenvotro.wincrm.winjsbridge.library.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import standin.WebService;

/**
 * The JS-bridge page (node mine_bridge) and the web actions its page calls by name, and the shake-to-win coupon
 * (node mall_shake). The page's side of the bridge is played as its bridge script plays it: it points its frame
 * at the yy:// queue URLs, and reads what the app evaluates.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgePagesTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * The member setUp logs in; tests look that member's server record up by this number.
     */
    private static final String PHONE = "13700000004";
    /**
     * Started once for the class and shared by all its tests, so setUp clears its member table and
     * resets the shake end before each test.
     */
    private static StandInServer sServer;
    private Context mContext;
    /**
     * Counter behind the callback ids pageCalls makes (cb_1, cb_2, and so on). JUnit builds a new
     * instance for each test, so each test starts this at zero.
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
        // An end far ahead keeps the shake campaign open unless a test moves it.
        sServer.mWeb.mShakeEnd = "2099-12-31 23:59:59";
        AppSteps.fetchNavi(mContext);
        // the error texts come with the navi
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
        AppSteps.initBundledData(mContext);
        // Waits until the error texts are loaded, because the shake tests compare dialog text with
        // ErrorInfoConstants messages.
        assertTrue(AppSteps.idleUntil(() -> ErrorInfoConstants.getErrMsg(WebService.ERR_SHAKE_CLOSED) != null));
        AppSteps.logInMember(mContext, sServer, PHONE, "secret1");
    }

    private static String loaded(WebView view) throws Exception {
        // Waits for the view to load something. The result is not asserted here: the caller
        // compares the URL it gets back, which is null if nothing loaded.
        AppSteps.idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The message the app last handed the page: WebViewJavascriptBridge._handleMessageFromNative("..."). */
    private static JSONObject sent(WebView view) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        String call = "WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(js, js.startsWith(call));
        // The argument is a quoted JSON string literal that holds JSON. The prefix and the
        // trailing ");" are cut off, JSONTokener unquotes the literal, and the text is parsed
        // again. For example, _handleMessageFromNative("{\"responseId\":\"cb_send\"}"); yields the
        // object {responseId: cb_send}.
        return new JSONObject((String) new JSONTokener(js.substring(call.length(), js.length() - 2)).nextValue());
    }

    /** The page sends messages as its bridge script does: it flags its queue, the app fetches it, it hands it over. */
    private static void pageSends(WebView view, JSONObject... messages) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // First step: the page signals that messages are waiting. The client must consume this URL
        // and answer by evaluating the fetch call.
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(view).getLastEvaluatedJavascript());
        // Second step: the queue comes back URI-encoded in the path after _fetchQueue/, as one
        // JSON array holding every message given.
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/"
                + Uri.encode(new JSONArray(Arrays.asList(messages)).toString())));
        // Handlers are dispatched on the main looper, so it is run here before the caller checks
        // their effects.
        ShadowLooper.idleMainLooper();
    }

    /** The page calls a handler as index.html does: callHandler(name, JSON.stringify({getInterfaceInfo: args})). */
    private void pageCalls(WebView view, String name, Object... args) throws Exception {
        // The data field is a string, not an object. For example, pageCalls(view, "setTitle", "A",
        // "B") sends handlerName setTitle, callbackId cb_1 and data
        // "{\"getInterfaceInfo\":[\"A\",\"B\"]}".
        pageSends(view, new JSONObject().put("handlerName", name).put("callbackId", "cb_" + (++mCalls))
                .put("data", new JSONObject().put("getInterfaceInfo", new JSONArray(Arrays.asList(args))).toString()));
    }

    /** Opens the bridge page; its page loads and answers getInterfaceInfo with the handlers it has. */
    private BridgewebViewActivity openBridgePage() throws Exception {
        BridgewebViewActivity page = AppSteps.openNode("mine_bridge", BridgewebViewActivity.class);
        BridgeWebView view = (BridgeWebView) page.findViewById(R.id.webView);
        String url = loaded(view);
        // what the app asks of the page waits until the page has loaded
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        // Finishing the page triggers the app's first message, its request for the page's handler
        // list.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        JSONObject ask = sent(view);
        assertEquals(BridgewebViewActivity.GETINTERFACEINFO, ask.getString("handlerName"));
        // Answers that request by echoing its callbackId as responseId. The list names the
        // handlers the later tests call.
        pageSends(view, new JSONObject().put("responseId", ask.getString("callbackId")).put("responseData",
                new JSONObject().put("interfaceinfo", new JSONArray(Arrays.asList("alert", "detailAction",
                        "getOrderInfo", "setTitle"))).toString()));
        return page;
    }

    @Test
    public void bridgePageAsksItsPageForHandlersAndRunsItsCalls() throws Exception {
        BridgewebViewActivity page = openBridgePage();
        BridgeWebView view = (BridgeWebView) page.findViewById(R.id.webView);
        // the node's page, with the member's fields
        Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // The page URL with its query removed is the server's index page; the query carries the
        // member's customer id.
        assertEquals(sServer.base() + "/web/index.html", url.buildUpon().clearQuery().toString());
        assertEquals(sServer.mUsers.mUsers.get(PHONE).profile.getString("customerId"), url.getQueryParameter("userid"));
        // Only the first argument, the title, is checked afterwards; the other two are passed
        // along as the page would pass them.
        pageCalls(view, "setTitle", "我的优惠券", "商城", "tab_mall");
        assertEquals("我的优惠券", ((TitleBarView) page.findViewById(R.id.title_bar)).getCenterTitle());
        // a message without a handler name (the bridge's send) is answered empty, so its callback runs
        pageSends(view, new JSONObject().put("data", "hello").put("callbackId", "cb_send"));
        assertEquals("{\"responseId\":\"cb_send\",\"responseData\":\"\"}", sent(view).toString());
    }

    @Test
    public void alertFromTheBridgePageShowsAConfirmDialog() throws Exception {
        BridgewebViewActivity page = openBridgePage();
        // The third argument is a JSON array of two button labels. The checks below show that the
        // first goes to the right button and the second to the left.
        pageCalls((WebView) page.findViewById(R.id.webView), "alert", "欢迎光临", "提示",
                new JSONArray(Arrays.asList("确定", "取消")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("欢迎光临", ((TextView) dialog.findViewById(R.id.dlg_cmmn_alert_msg)).getText().toString());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dlg_cmmn_alert_title)).getText().toString());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.win_dialog_right_btn)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.win_dialog_left_btn)).getText().toString());
    }

    @Test
    public void detailActionOpensTheNodeAndClosesThePage() throws Exception {
        BridgewebViewActivity page = openBridgePage();
        // The arguments are a tree code and a value. The checks show that the value is stored in
        // TempData under that tree code, and that the page finishes once the node opens.
        pageCalls((WebView) page.findViewById(R.id.webView), "detailAction", "mbr_info", "0");
        Intent next = AppSteps.waitForNext(page);
        assertNotNull(next);
        assertEquals("mbr_info", next.getBundleExtra("bundledata").getString("treecode"));
        assertTrue(page.isFinishing());
        assertEquals("0", TempData.getString("mbr_info"));
    }

    /** Sends a protocol request as the member and waits for its answer: the answer's content. */
    private static String answer(WinProtocolBase protocol) throws Exception {
        // A one-element array, so the lambda can hand the response out; idleUntil polls it until
        // it is set.
        final Response[] answer = new Response[1];
        protocol.setCallback((type, response, raw) -> answer[0] = response);
        protocol.sendRequest(true);
        assertTrue(AppSteps.idleUntil(() -> answer[0] != null));
        // An mError of 0 means success. Any other value fails the test here instead of returning
        // content.
        assertEquals(0, answer[0].mError);
        return answer[0].mContent;
    }

    /** The member orders a product to an address of its own, as the mall screens do: the order's number. */
    private String placeOrder() throws Exception {
        M152Request address = new M152Request();
        // The add op type with an empty address id creates a new address for the member.
        address.setOpType(String.valueOf(MallConstants.ADDRESS_OPTYPE_ADD));
        address.setAddressId("");
        address.setName("张三");
        address.setAddress("深圳市南山区科技路1号");
        answer(new WinProtocol152(mContext, address));
        ProdInfo line = new ProdInfo();
        // One unit of product P2002 goes into the cart through 704, and 709 then makes the order.
        // The content of 709's answer is JSON that carries orderNo.
        line.instance(new JSONObject().put("prodCode", "P2002").put("amount", "1").toString());
        answer(new WinProtocol704(mContext, MallManager.initM704Request(mContext, MallConstants.CAR_OPTYPE_ADD,
                Collections.singletonList(line)), ""));
        return new JSONObject(answer(new WinProtocol709(mContext, new M709Request()))).getString("orderNo");
    }

    /** Has the page look the order up (finished orders only) and waits until the progress it shows goes. */
    private void lookUp(BridgewebViewActivity page, String orderNo) throws Exception {
        // Remembers the last dialog, so the check below proves that a new progress dialog appeared
        // for this lookup.
        Dialog before = ShadowDialog.getLatestDialog();
        pageCalls((WebView) page.findViewById(R.id.webView), "getOrderInfo", orderNo);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof WinCrmProgressDialog && waiting != before);
        assertTrue(AppSteps.idleUntil(() -> !waiting.isShowing()));
    }

    @Test
    public void orderInfoLooksTheOrderUpWhileItsPageWaits() throws Exception {
        String orderNo = placeOrder();
        BridgewebViewActivity page = openBridgePage();
        // the order is not finished yet: no order page opens
        lookUp(page, orderNo);
        assertNull(shadowOf(page).getNextStartedActivity());
        // paid and delivered, it is found; only the retail groups have an order page, so none opens here either
        assertTrue(sServer.mMall.markPaid(orderNo) && sServer.mMall.deliver(orderNo));
        lookUp(page, orderNo);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static void shake(SensorManager sensors) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two readings, all axes at 0 and then at 30, each after 100 ms of clock, give the
        // listener a sudden change between samples.
        for (float g : new float[] {0f, 30f}) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {g, g, g}).build());
        }
    }

    /** The shake screen of node mall_shake, on a device with an accelerometer and its sound, once it is ready. */
    private RetailShakeCouponActivity openShakePage() throws Exception {
        SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before the screen is opened.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Gives the shake sound resource a 1000 ms duration, so the media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + mContext.getPackageName()
                + "/" + R.raw.awe), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RetailShakeCouponActivity page = AppSteps.openNode("mall_shake", RetailShakeCouponActivity.class);
        ImageView phone = (ImageView) page.findViewById(R.id.shakeBg);
        // A drawable on the background image is the sign that the screen is ready.
        assertTrue(AppSteps.idleUntil(() -> phone.getDrawable() != null));
        return page;
    }

    /** Shakes the phone a while after the last shake (the screen takes one at a time) and waits for the result. */
    private Dialog shakeForResult() throws Exception {
        // Advancing 2 s lets the pause after any previous shake run out before the next shake.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Also drains the looper of the UtilsThread queue handler, which idling the main looper
        // does not run.
        shadowOf(UtilsThread.getQueueHandler().getLooper()).idle();
        shake((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aShakeWithinTheCampaignWindowWinsTheCoupon() throws Exception {
        RetailShakeCouponActivity page = openShakePage();
        Dialog dialog = shakeForResult();
        String customerId = sServer.mUsers.mUsers.get(PHONE).profile.getString("customerId");
        // After one winning shake the member holds exactly one shake coupon.
        assertEquals(1, (int) sServer.mWeb.mCoupons.get(WebService.SHAKE_COUPON).holders.get(customerId));
        // The dialog's web view shows the coupon page for code SHAKE01 and this member.
        assertEquals(sServer.base() + "/web/coupon?code=SHAKE01&userid=" + customerId,
                loaded((WebView) dialog.findViewById(R.id.webView)));
        TextView use = (TextView) dialog.findViewById(R.id.use_couponBT);
        assertEquals(View.VISIBLE, use.getVisibility());
        assertEquals("立即使用", use.getText().toString());
        use.performClick();
        Intent next = AppSteps.waitForNext(page);
        assertEquals("mbr_coupons", next.getBundleExtra("bundledata").getString("treecode"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aShakeOutsideTheWindowWinsNothingAndAnotherKeepsTheFirstCoupon() throws Exception {
        openShakePage();
        WebService.Coupon coupon = sServer.mWeb.mCoupons.get(WebService.SHAKE_COUPON);
        // The stock before any shake. After one losing shake and two shakes inside the window it
        // must be exactly one lower: left n becomes n - 1.
        int left = coupon.left;
        String customerId = sServer.mUsers.mUsers.get(PHONE).profile.getString("customerId");
        // An end already past makes the server report the campaign as closed.
        sServer.mWeb.mShakeEnd = "2024-01-02 00:00:00";
        Dialog dialog = shakeForResult();
        assertEquals(ErrorInfoConstants.getErrMsg(WebService.ERR_SHAKE_CLOSED), text(dialog, R.id.shakeBgInfoTV));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.couponDetailIV).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.use_couponBT).getVisibility());
        // The losing shake gave this member nothing.
        assertFalse(coupon.holders.containsKey(customerId));
        dialog.findViewById(R.id.btn_close).performClick();

        sServer.mWeb.mShakeEnd = "2099-12-31 23:59:59";
        // This shake wins the coupon. Its dialog is closed so that the next shake's dialog is the
        // newest one.
        shakeForResult().findViewById(R.id.btn_close).performClick();
        dialog = shakeForResult();
        // A second attempt is answered with the already-won message, and the use button still
        // shows.
        assertEquals(ErrorInfoConstants.getErrMsg(WebService.ERR_SHAKE_WON), text(dialog, R.id.shakeBgInfoTV));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.use_couponBT).getVisibility());
        assertEquals(left - 1, coupon.left);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
