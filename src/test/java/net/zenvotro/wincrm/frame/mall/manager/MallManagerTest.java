/*
 * Tests MallManager's requests against one server shared by the class, each test as a member
 * registered in @Before. The requests cover browsing categories, products and details, the wish
 * list, addresses, the cart with its totals and shipping, placing and listing orders, and paying
 * through AlipayHelper. Every request goes through call, which hands a fresh Got in as the
 * callback and waits until it has been called the expected number of times. The test then reads
 * Got's result, json or error. The cart, addAddress, placeOrder and orders helpers wrap the
 * repeated requests; an order needs an address and a non-empty cart before it.
 */
package net.zenvotro.wincrm.frame.mall.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import net.zenvotro.component.common.MallConstants;
import net.zenvotro.component.libadapter.alihelper.AlipayHelper;
import net.zenvotro.component.libadapter.alihelper.OrderInfo;
import net.zenvotro.component.protocol.datamodle.M152Request;
import net.zenvotro.component.protocol.datamodle.ProdInfo;
import net.zenvotro.component.protocol.p7xx.model.M701Request;
import net.zenvotro.component.protocol.p7xx.model.M701Response;
import net.zenvotro.component.protocol.p7xx.model.M702Response;
import net.zenvotro.component.protocol.p7xx.model.M703Response;
import net.zenvotro.component.protocol.p7xx.model.M709Request;
import net.zenvotro.component.protocol.p7xx.model.M731Response;
import net.zenvotro.component.protocol.p7xx.model.M733Request;
import net.zenvotro.component.protocol.p7xx.model.M734Request;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winif.MallCallback;
import net.zenvotro.wincrm.AppSteps;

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

import standin.MallService;
import standin.StandInServer;

/** The mall through MallManager, as a signed-in member uses it, and paying with Alipay. */
@RunWith(RobolectricTestRunner.class)
public class MallManagerTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    private static StandInServer sServer;
    private Context mContext;
    /**
     * The current member's customer id, passed as the user to the address, wish-list and order
     * requests.
     */
    private String mCustId;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Registers a member, then reads the id from the user info WinUserManager holds for the
        // context, so register must leave a signed-in user behind.
        AppSteps.register(mContext, sServer);
        mCustId = WinUserManager.getUserInfo(mContext).getId();
    }

    /** What a request's callback got: the number of calls, the last result and json, the error (0: none). */
    private static class Got<T> implements MallCallback<T>, WinProtocolBase.onResultCallback {
        /**
         * volatile so the wait in call, which reads calls from its condition, sees increments made
         * on whichever thread runs the callback.
         */
        volatile int calls;
        /**
         * result and json keep the last success. onFail leaves them untouched, and a later success
         * does not reset error, so tests read the field that fits the answer they expect.
         */
        T result;
        String json;
        int error;

        @Override
        public void onSucc(T result, String json) {
            this.result = result;
            this.json = json;
            calls++;
        }

        @Override
        public void onFail(int errorCode, String msg, String json) {
            // A failure counts as an answer too, so call returns on it and the test can assert on
            // error.
            error = errorCode;
            calls++;
        }

        @Override
        public void onProtocolResult(int type, Response response, String msg) {
            // Requests that report through WinProtocolBase.onResultCallback land here. Their error
            // code and raw content go into the same fields, while result stays null.
            error = response.mError;
            json = response.mContent;
            calls++;
        }
    }

    /** Sends a request with a fresh callback and waits for its calls-th answer. */
    private static <T> Got<T> call(int calls, Consumer<Got<T>> request) throws Exception {
        // A fresh Got per request keeps counts and fields from earlier requests out of this one.
        final Got<T> got = new Got<T>();
        request.accept(got);
        // With calls set to 2, as for the category request answered first from the cache and then
        // by the server, the wait lasts until the second answer, and result holds that one.
        assertTrue(AppSteps.idleUntil(() -> got.calls >= calls));
        return got;
    }

    private static <T> Got<T> call(Consumer<Got<T>> request) throws Exception {
        return call(1, request);
    }

    /** A cart request: opType (MallConstants.CAR_OPTYPE_*) on products given as code, amount, code, amount... */
    private Got<Integer> cart(int opType, String... lines) throws Exception {
        // Codes and amounts come in pairs: ("P2002", "2") gives one ProdInfo with prodCode P2002
        // and amount "2". Integer division drops an unpaired trailing code.
        ProdInfo[] infos = new ProdInfo[lines.length / 2];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ProdInfo();
            JSONObject line = new JSONObject().put("prodCode", lines[2 * i]).put("amount", lines[2 * i + 1]);
            // Each ProdInfo is filled by instance from a JSON object holding only prodCode and
            // amount.
            infos[i].instance(line.toString());
        }
        // initM704Request builds the cart request for opType and these products, and
        // prod2ShoppingCart sends it. The answer's json carries the cart totals the shipping test
        // reads.
        return call(cb -> MallManager.prod2ShoppingCart(mContext,
                MallManager.initM704Request(mContext, opType, Arrays.asList(infos)), cb));
    }

    private Got<Object> addAddress() throws Exception {
        M152Request address = new M152Request();
        address.setUserId(mCustId);
        address.setOpType(String.valueOf(MallConstants.ADDRESS_OPTYPE_ADD));
        // An added address has no id yet, so the id is sent empty with ADDRESS_OPTYPE_ADD.
        address.setAddressId("");
        address.setName("张三");
        address.setMobile("13800001111");
        address.setAreaSysNo("4403");
        address.setAddress("深圳市南山区科技路1号");
        return call(cb -> MallManager.managerAddress(mContext, address, cb));
    }

    private Got<Integer> placeOrder() throws Exception {
        // The request is sent empty: the refusal test shows the order depends on the member's cart
        // and address as the server holds them.
        return call(cb -> MallManager.submitMallOrder709Pay(mContext, new M709Request(), cb));
    }

    private List<M731Response> orders() throws Exception {
        // The list request itself must succeed, so a null result means no orders, not a failed
        // request.
        Got<List<M731Response>> got = call(cb -> MallManager.getOrders(mContext, mCustId, 0, 1, 10, "", cb));
        assertEquals(0, got.error);
        return got.result;
    }

    @Test
    public void aMemberBrowsesKeepsAWishListAndAddressAndPlacesAnOrder() throws Exception {
        // the top categories: the cached copy first (none yet), then the server's
        Got<List<M702Response>> categories = call(2, cb -> MallManager.getProductCategory(mContext, "0", 1, cb));
        // After the second answer, result holds the server's list of 2 categories.
        assertEquals(2, categories.result.size());
        Got<M701Response> page = call(cb -> MallManager.getProducts(mContext, new M701Request(), 2, 4, cb));
        // There are 6 records in all, but only 2 are on the page returned for the arguments 2 and
        // 4.
        assertEquals(6, page.result.getTotalRecords());
        assertEquals(2, page.result.getProducts().size());
        Got<List<M703Response>> detail = call(cb -> MallManager.getProductDetail(mContext, "P2002", cb));
        assertEquals(1, detail.result.size());

        Got<Integer> wished = call(cb -> MallManager.prodAddWillList(mContext, MallConstants.WILL_LIST_ADD, "P1001",
                mCustId, cb));
        assertEquals(0, wished.error);
        Got<Integer> wishes = call(cb -> MallManager.getWillList(mContext, mCustId, cb));
        // The wish list is read from the raw json: the first prodList entry carries the wished
        // code.
        assertEquals("P1001", new JSONObject(wishes.json).getJSONArray("prodList").getJSONObject(0).get("prodCode"));

        assertEquals(0, addAddress().error);
        Got<Object> addresses = call(cb -> MallManager.getMallAddressList(mContext, mCustId, "1", cb));
        JSONObject address = new JSONObject(addresses.json).getJSONArray("addresses").getJSONObject(0);
        assertEquals("深圳市南山区科技路1号", address.getString("address1"));

        assertEquals(0, cart(MallConstants.CAR_OPTYPE_ADD, "P2002", "2").error);
        Got<Integer> total = call(cb -> MallManager.getTotalPrice(mContext, new M734Request(), cb));
        // Two of P2002 at 59.00 make 118.00. That is above the 99.00 free-shipping sum seen in the
        // shipping test, so shipping is 0.00 and the total is the goods alone.
        assertEquals("118.00", new JSONObject(total.json).getString("othertotalprice"));
        Got<String> ship = call(cb -> MallManager.getShipPrice(mContext, new M733Request(), cb));
        // Here the json is the bare shipping amount, not a JSON object.
        assertEquals("0.00", ship.json);

        // The orderNo returned by placing the order must match the only order listed, with its
        // price, receiver address and new status.
        String orderNo = new JSONObject(placeOrder().json).getString("orderNo");
        List<M731Response> orders = orders();
        assertEquals(1, orders.size());
        assertEquals(orderNo, orders.get(0).orderNo);
        assertEquals(118.0, orders.get(0).realTotalPrice, 0);
        assertEquals("深圳市南山区科技路1号", orders.get(0).receiverAdrs);
        assertEquals(MallService.STATUS_NEW, orders.get(0).status);
    }

    @Test
    public void anEmptyCartABadAmountOrNoAddressIsRefused() throws Exception {
        // With nothing in the cart, the total, the shipping and the order are each refused with
        // ERR_EMPTY_CART.
        Got<Integer> total = call(cb -> MallManager.getTotalPrice(mContext, new M734Request(), cb));
        assertEquals(MallService.ERR_EMPTY_CART, total.error);
        Got<String> ship = call(cb -> MallManager.getShipPrice(mContext, new M733Request(), cb));
        assertEquals(MallService.ERR_EMPTY_CART, ship.error);
        assertEquals(MallService.ERR_EMPTY_CART, placeOrder().error);
        // Amount "0" is refused with ERR_BAD_AMOUNT and adds nothing, so the next order is still
        // refused for an empty cart.
        assertEquals(MallService.ERR_BAD_AMOUNT, cart(MallConstants.CAR_OPTYPE_ADD, "P2002", "0").error);
        assertEquals(MallService.ERR_EMPTY_CART, placeOrder().error);

        assertEquals(0, cart(MallConstants.CAR_OPTYPE_ADD, "P2002", "1").error);
        // Once a product is in the cart but no address exists, the refusal changes to
        // ERR_NO_ADDRESS, and the null list shows no order was made.
        assertEquals(MallService.ERR_NO_ADDRESS, placeOrder().error);
        assertNull(orders());
    }

    @Test
    public void shippingCostsUntilTheGoodsReachTheFreeShippingSum() throws Exception {
        // 59.00 of goods: 10.00 shipping
        JSONObject totals = new JSONObject(cart(MallConstants.CAR_OPTYPE_ADD, "P2002", "1").json);
        assertEquals("59.00", totals.getString("totalprice"));
        assertEquals("10.00", totals.getString("shipprice"));
        assertEquals("69.00", totals.getString("othertotalprice"));
        // the goods swapped for exactly 99.00: free
        cart(MallConstants.CAR_OPTYPE_DEL, "P2002", "1");
        totals = new JSONObject(cart(MallConstants.CAR_OPTYPE_ADD, "P2003", "1").json);
        assertEquals(1, totals.getJSONArray("prodInfos").length());
        assertEquals("0.00", totals.getString("shipprice"));
        assertEquals("99.00", totals.getString("othertotalprice"));
    }

    @Test
    public void alipayWithoutItsSdkReportsThatItCannotPayAndTheOrderStaysUnpaid() throws Exception {
        // An address and one product are in place so that placeOrder succeeds.
        addAddress();
        cart(MallConstants.CAR_OPTYPE_ADD, "P1003", "1");
        JSONObject placed = new JSONObject(placeOrder().json);
        OrderInfo info = new OrderInfo();
        info.partnerId = "2088000000000001";
        info.sellId = "mall@example.com";
        // The id, subject, content and price come from the placed order's json.
        info.id = placed.getString("orderNo");
        info.subject = placed.getString("orderName");
        info.content = placed.getString("orderContent");
        info.price = placed.getString("orderCost");
        info.notify_url = sServer.base() + "/notify";
        // A new 512-bit RSA key is made on each run. getEncoded gives the private key's PKCS#8
        // bytes, and Base64 turns them into the privatekey string.
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(512);
        info.privatekey = Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] status = new String[1];
        // pay reports through the lambda, and status[0] stays null until it does.
        new AlipayHelper(activity).pay(info, resultStatus -> status[0] = resultStatus);
        assertTrue(AppSteps.idleUntil(() -> status[0] != null));
        assertEquals("4000", status[0]);
        // After the "4000" status the listed order still has STATUS_NEW.
        assertEquals(MallService.STATUS_NEW, orders().get(0).status);
    }
}
