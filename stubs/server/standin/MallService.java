/*
 * Part of the stand-in backend (see StandInServer): the mall. It keeps a catalogue (categories, brands, products
 * with prices, promotions, comments, stores, areas) and, per member, a cart, a wish list and orders; a member's
 * addresses live in the profile UserService keeps ("addresses", as the app reads them). Totals and ship prices are
 * computed from the cart. Paying is a billing service that can not be had: an order stays unpaid (status
 * STATUS_NEW) unless a test marks it paid with markPaid; a paid order is finished (STATUS_DONE) once a test
 * delivers it with deliver. homeData answers 399 for the retail home pages
 * (datasrc HOME_DATASRC, or HOME_DATASRC + "_" + business type) with items built from the catalogue. The
 * catalogue's pictures are made here, one solid colour each, and served under /img/.
 * Requests name the member by its token; the customer ids they also carry are not used.
 */
package standin;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class MallService {

    /** An operation or a field the request names is not one the server knows. */
    public static final int ERR_BAD_REQUEST = 107000;
    public static final int ERR_NO_PRODUCT = 107030;
    /** A cart amount that is not a whole number above 0. */
    public static final int ERR_BAD_AMOUNT = 107040;
    public static final int ERR_EMPTY_CART = 107090;
    /** An order needs a delivery address. */
    public static final int ERR_NO_ADDRESS = 107091;
    public static final int ERR_NO_ADDRESS_ID = 101520;
    public static final String HOME_DATASRC = "RETAIL_HOME";
    /** Order status, as M731 reads it: placed and unpaid, paid, finished. */
    public static final int STATUS_NEW = 1;
    public static final int STATUS_PAID = 6;
    public static final int STATUS_DONE = 7;
    /** Goods of at least this much ship free; below it shipping costs SHIP_PRICE. */
    static final BigDecimal FREE_SHIP_FROM = new BigDecimal("99.00");
    static final BigDecimal SHIP_PRICE = new BigDecimal("10.00");
    static final int HOT_PRODUCTS = 6;
    /** Tree codes of the bundled tree that the catalogue's items lead to. */
    static final String NODE_MALL = "tab_mall";
    static final String NODE_BRAND = "mall_wr_brand";

    /** A member's mall data. */
    static class Shopper {
        /** prodCode -> amount, in the order they were added. */
        final Map<String, Integer> cart = new LinkedHashMap<String, Integer>();
        final Set<String> wishes = new LinkedHashSet<String>();
        /** Newest first. */
        final List<JSONObject> orders = new ArrayList<JSONObject>();
        /** Numbers of the orders a list has shown; the others count as new. */
        final Set<String> seen = new HashSet<String>();
    }

    private final Map<String, JSONObject> mCategories = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mBrands = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> mPromotions = new ArrayList<JSONObject>();
    private final List<JSONObject> mComments = new ArrayList<JSONObject>();
    private final String[][] mStores = {{"S01", "旗舰店"}, {"S02", "社区店"}};
    /** code, name, parent code ("" for a province). */
    private final String[][] mAreas = {{"11", "北京市", ""}, {"1101", "北京市", "11"}, {"31", "上海市", ""},
            {"3101", "上海市", "31"}, {"44", "广东省", ""}, {"4401", "广州市", "44"}, {"4403", "深圳市", "44"}};
    /** customerId -> mall data. */
    private final Map<String, Shopper> mShoppers = new HashMap<String, Shopper>();
    /** The catalogue's pictures by file name, served under /img/. */
    final Map<String, byte[]> mPictures = new HashMap<String, byte[]>();
    private StandInServer mServer;
    private int mNextOrder = 1;
    private int mNextAddress = 1;

    /** Also fills the catalogue: its picture addresses name the server, which serves them under /img/. */
    void register(StandInServer server) {
        mServer = server;
        try {
            fill();
        } catch (Exception e) {
            throw new IllegalStateException("no catalogue", e);
        }
        server.on(701, this::products);
        server.on(702, this::categories);
        server.on(703, this::detail);
        server.on(704, this::cart);
        server.on(707, this::pictures);
        server.on(709, request -> order(request, "2"));
        server.on(736, request -> order(request, "1"));
        server.on(717, this::conditions);
        server.on(720, this::promotions);
        server.on(723, this::comments);
        server.on(725, this::wish);
        server.on(726, this::wishList);
        server.on(727, this::hotSearch);
        server.on(731, this::orders);
        server.on(733, this::shipPrice);
        server.on(734, this::total);
        server.on(748, this::areas);
        server.on(751, this::stores);
        server.on(753, this::productCode);
        server.on(755, this::couponFilter);
        server.on(111, this::addresses);
        server.on(152, this::editAddress);
    }

    private void fill() throws Exception {
        String[][] categories = {{"C1", "0", "母婴"}, {"C11", "C1", "奶粉"}, {"C12", "C1", "纸尿裤"},
                {"C2", "0", "美妆"}, {"C21", "C2", "护肤"}, {"C22", "C2", "彩妆"}};
        for (String[] c : categories) {
            mCategories.put(c[0], new JSONObject().put("id", c[0]).put("parentId", c[1]).put("name", c[2])
                    .put("level", "0".equals(c[1]) ? 1 : 2).put("url", picture(c[0])).put("treecode", NODE_MALL));
        }
        String[][] brands = {{"B01", "安贝"}, {"B02", "小熊"}, {"B03", "花漾"}, {"B04", "清研"}};
        for (String[] b : brands) {
            mBrands.put(b[0], new JSONObject().put("brandCode", b[0]).put("brandName", b[1]).put("url", picture(b[0])));
        }
        // code, name, category, brand, price, barcode, sold
        String[][] products = {
                {"P1001", "安贝婴儿奶粉1段 900g", "C11", "B01", "268.00", "6901000010018", "120"},
                {"P1002", "安贝婴儿奶粉2段 900g", "C11", "B01", "258.00", "6901000010025", "95"},
                {"P1003", "小熊纸尿裤 M码 60片", "C12", "B02", "89.90", "6901000020017", "300"},
                {"P2001", "花漾保湿面霜 50g", "C21", "B03", "139.00", "6902000010017", "80"},
                {"P2002", "花漾洁面乳 100g", "C21", "B03", "59.00", "6902000010024", "150"},
                {"P2003", "清研口红 豆沙色", "C22", "B04", "99.00", "6902000020016", "60"}};
        for (String[] p : products) {
            mProducts.put(p[0], new JSONObject().put("prodCode", p[0]).put("prodId", p[0]).put("prodName", p[1])
                    .put("cateId", p[2]).put("brandCode", p[3]).put("brandName", mBrands.get(p[3]).get("brandName"))
                    .put("price", p[4]).put("barcode", p[5]).put("salesCount", Integer.parseInt(p[6]))
                    .put("url", picture(p[0])).put("treecode", NODE_MALL));
        }
        String[][] promotions = {{"A01", "母婴专场", "C1"}, {"A02", "美妆专场", "C2"}, {"A03", "新品上市", "C22"}};
        for (String[] a : promotions) {
            mPromotions.add(new JSONObject().put("id", a[0]).put("title", a[1]).put("cateId", a[2])
                    .put("url", picture(a[0])).put("treecode", NODE_BRAND));
        }
        String[][] comments = {{"P1001", "张女士", "5", "宝宝很爱喝，物流也快"}, {"P1001", "李先生", "4", "包装完好"},
                {"P1001", "王女士", "2", "价格偏高"}, {"P2001", "陈女士", "5", "很滋润"}};
        for (String[] c : comments) {
            mComments.add(new JSONObject().put("prodCode", c[0]).put("nickName", c[1])
                    .put("score", Integer.parseInt(c[2])).put("content", c[3]));
        }
    }

    /** The test's stand-in for the billing service: marks the order paid. False for an unknown or paid order. */
    public synchronized boolean markPaid(String orderNo) throws Exception {
        for (Shopper shopper : mShoppers.values()) {
            for (JSONObject order : shopper.orders) {
                if (order.getString("orderNo").equals(orderNo) && order.getInt("status") == STATUS_NEW) {
                    order.put("status", STATUS_PAID);
                    return true;
                }
            }
        }
        return false;
    }

    /** The test's stand-in for the carrier: delivers a paid order, which finishes it. False for any other order. */
    public synchronized boolean deliver(String orderNo) throws Exception {
        for (Shopper shopper : mShoppers.values()) {
            for (JSONObject order : shopper.orders) {
                if (order.getString("orderNo").equals(orderNo) && order.getInt("status") == STATUS_PAID) {
                    order.put("status", STATUS_DONE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 399 for the retail home pages, grouped by type in the order they show: carousel "2" and headlines "4" from
     * the promotions, brands "3", banners "5" from the top categories, a title "v6" and a grid "v2" of the best
     * sellers. Null for any other data source.
     */
    public synchronized Reply homeData(Request request) throws Exception {
        String datasrc = request.info.optString("datasrc");
        if (!datasrc.equals(HOME_DATASRC) && !datasrc.startsWith(HOME_DATASRC + "_")) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : mPromotions) {
            list.put(item("2", a.getString("title"), a.getString("url"), a.getString("treecode")));
        }
        for (JSONObject b : mBrands.values()) {
            list.put(item("3", b.getString("brandName"), b.getString("url"), "").put("brandCode", b.get("brandCode"))
                    .put("commonTreeCode", NODE_BRAND).put("param1", b.get("brandName")));
        }
        for (JSONObject a : mPromotions) {
            list.put(item("4", a.getString("title"), a.getString("url"), a.getString("treecode"))
                    .put("remark", a.get("title")));
        }
        for (JSONObject c : mCategories.values()) {
            if (c.getInt("level") == 1) {
                list.put(item("5", c.getString("name"), c.getString("url"), c.getString("treecode"))
                        .put("remark", c.get("name")));
            }
        }
        list.put(item("v6", "热销推荐", "", "").put("remark", "热销推荐"));
        List<JSONObject> hot = bestSellers();
        for (JSONObject p : hot.subList(0, Math.min(HOT_PRODUCTS, hot.size()))) {
            list.put(item("v2", p.getString("prodName"), p.getString("url"), p.getString("treecode"))
                    .put("brandCode", p.get("prodCode")).put("param1", p.get("prodName")));
        }
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("sort", String.valueOf(i + 1));
        }
        return Reply.ok(new JSONObject().put("datasrc", datasrc).put("list", list));
    }

    private static JSONObject item(String type, String title, String url, String treecode) throws Exception {
        return new JSONObject().put("type", type).put("title", title).put("url", url).put("treecode", treecode);
    }

    /** Makes the named picture (a solid colour, each hue apart from the last) and gives its /img address. */
    private String picture(String name) throws Exception {
        String file = name.toLowerCase() + ".png";
        mPictures.put(file, ContentService.png(Color.getHSBColor(mPictures.size() * 0.618f % 1, 0.6f, 0.85f)));
        return mServer.base() + "/img/" + file;
    }

    /** The member of the request's token, with its mall data; null without a session. */
    private Shopper shopper(Request request) {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return null;
        }
        String id = user.profile.optString("customerId");
        if (!mShoppers.containsKey(id)) {
            mShoppers.put(id, new Shopper());
        }
        return mShoppers.get(id);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** One page of a list: "page" from 1, "pagesize" items (all when 0 or absent). */
    private static JSONArray page(List<JSONObject> all, Request request) {
        int size = request.info.optInt("pagesize", 0);
        int page = Math.max(1, request.info.optInt("page", 1));
        int from = size > 0 ? (page - 1) * size : 0;
        int to = size > 0 ? Math.min(all.size(), from + size) : all.size();
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    private List<JSONObject> bestSellers() {
        List<JSONObject> all = new ArrayList<JSONObject>(mProducts.values());
        Collections.sort(all, (a, b) -> b.optInt("salesCount") - a.optInt("salesCount"));
        return all;
    }

    private synchronized Reply products(Request request) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>(mProducts.values());
        JSONObject reply = new JSONObject().put("dealerId", mStores[0][0]).put("totalrecords", all.size());
        reply.put("productList", page(all, request));
        return Reply.ok(reply.put("category", new JSONArray(mCategories.values())));
    }

    /** The categories below parentId ("" or "0": the top ones). */
    private synchronized Reply categories(Request request) throws Exception {
        String parent = request.info.optString("parentId");
        parent = parent.isEmpty() ? "0" : parent;
        JSONArray list = new JSONArray();
        for (JSONObject c : mCategories.values()) {
            if (c.getString("parentId").equals(parent)) {
                list.put(c);
            }
        }
        return Reply.ok(new JSONObject().put("productCategroys", list));
    }

    private synchronized Reply detail(Request request) throws Exception {
        JSONObject product = mProducts.get(request.info.optString("prodId"));
        if (product == null) {
            return Reply.error(ERR_NO_PRODUCT);
        }
        JSONObject detail = new JSONObject(product.toString());
        detail.put("pictures", new JSONArray().put(product.get("url")));
        detail.put("category", mCategories.get(product.getString("cateId")).get("name"));
        return Reply.ok(new JSONObject().put("productDetail", new JSONArray().put(detail)));
    }

    /**
     * Cart (carType 2) or wish list (carType 1): opType 0 shows it, 1 sets each line's amount (adding the product),
     * 2 takes the products out. The reply holds the lines (unless isShow is "2") and the totals.
     */
    private synchronized Reply cart(Request request) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String op = request.info.optString("opType");
        boolean wish = "1".equals(request.info.optString("carType"));
        JSONArray infos = request.info.optJSONArray("prodInfos");
        if (!op.matches("[012]") || !wish && !"2".equals(request.info.optString("carType"))) {
            return Reply.error(ERR_BAD_REQUEST);
        }
        for (int i = 0; infos != null && i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            String code = info.optString("prodCode");
            if (!mProducts.containsKey(code)) {
                return Reply.error(ERR_NO_PRODUCT);
            }
            if ("1".equals(op) && !wish && !info.optString("amount").matches("0*[1-9]\\d{0,3}")) {
                return Reply.error(ERR_BAD_AMOUNT);
            }
        }
        for (int i = 0; !"0".equals(op) && infos != null && i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            String code = info.getString("prodCode");
            if (wish) {
                if ("1".equals(op)) {
                    shopper.wishes.add(code);
                } else {
                    shopper.wishes.remove(code);
                }
            } else if ("1".equals(op)) {
                shopper.cart.put(code, Integer.parseInt(info.getString("amount")));
            } else {
                shopper.cart.remove(code);
            }
        }
        if (wish) {
            return wishList(request);
        }
        JSONObject reply = totals(shopper).put("carType", "2");
        if (!"2".equals(request.info.optString("isShow"))) {
            JSONArray lines = new JSONArray();
            for (Map.Entry<String, Integer> line : shopper.cart.entrySet()) {
                lines.put(line(line.getKey(), line.getValue()).put("point", 0).put("isCheck", 1));
            }
            reply.put("prodInfos", lines);
        }
        return Reply.ok(reply);
    }

    private JSONObject line(String code, int amount) throws Exception {
        JSONObject p = mProducts.get(code);
        BigDecimal subtotal = new BigDecimal(p.getString("price")).multiply(new BigDecimal(amount));
        return new JSONObject().put("prodCode", code).put("prodName", p.get("prodName")).put("price", p.get("price"))
                .put("url", p.get("url")).put("amount", String.valueOf(amount)).put("subtotal", money(subtotal));
    }

    private BigDecimal goods(Shopper shopper) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> line : shopper.cart.entrySet()) {
            BigDecimal price = new BigDecimal(mProducts.get(line.getKey()).getString("price"));
            sum = sum.add(price.multiply(new BigDecimal(line.getValue())));
        }
        return sum;
    }

    private static BigDecimal ship(BigDecimal goods) {
        return goods.compareTo(FREE_SHIP_FROM) >= 0 ? BigDecimal.ZERO : SHIP_PRICE;
    }

    /** amount (pieces), totalprice (goods), shipprice, othertotalprice (to pay). */
    private JSONObject totals(Shopper shopper) throws Exception {
        int pieces = 0;
        for (int amount : shopper.cart.values()) {
            pieces += amount;
        }
        BigDecimal goods = goods(shopper);
        BigDecimal ship = pieces == 0 ? BigDecimal.ZERO : ship(goods);
        return new JSONObject().put("amount", pieces).put("totalprice", money(goods)).put("shipprice", money(ship))
                .put("othertotalprice", money(goods.add(ship)));
    }

    private synchronized Reply shipPrice(Request request) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        if (shopper.cart.isEmpty()) {
            return Reply.error(ERR_EMPTY_CART);
        }
        return Reply.ok(new JSONObject().put("result", money(ship(goods(shopper)))));
    }

    private synchronized Reply total(Request request) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        if (shopper.cart.isEmpty()) {
            return Reply.error(ERR_EMPTY_CART);
        }
        return Reply.ok(totals(shopper));
    }

    /**
     * Places an order of the whole cart to the member's default address and empties the cart. payinfo "2" (709)
     * is paid online, "1" (736) on delivery; either way the order starts unpaid.
     */
    private synchronized Reply order(Request request, String payinfo) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        if (shopper.cart.isEmpty()) {
            return Reply.error(ERR_EMPTY_CART);
        }
        JSONObject address = null;
        JSONArray addresses = addressBook(mServer.mUsers.byToken(request.token));
        for (int i = 0; i < addresses.length(); i++) {
            if (address == null || addresses.getJSONObject(i).optBoolean("isDefault")) {
                address = addresses.getJSONObject(i);
            }
        }
        if (address == null) {
            return Reply.error(ERR_NO_ADDRESS);
        }
        JSONObject totals = totals(shopper);
        JSONArray lines = new JSONArray();
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Integer> line : shopper.cart.entrySet()) {
            JSONObject l = line(line.getKey(), line.getValue());
            lines.put(l);
            content.append(content.length() == 0 ? "" : "，").append(l.get("prodName")).append(" x").append(line.getValue());
            JSONObject product = mProducts.get(line.getKey());
            product.put("salesCount", product.getInt("salesCount") + line.getValue());
        }
        String orderNo = String.format("M%08d", mNextOrder++);
        JSONObject order = new JSONObject().put("orderNo", orderNo).put("createtime", System.currentTimeMillis())
                .put("status", STATUS_NEW).put("payinfo", payinfo).put("shipinfo", "快递")
                .put("totalprice", totals.get("totalprice")).put("shipprice", totals.get("shipprice"))
                .put("othertotalprice", totals.get("othertotalprice")).put("products", lines)
                .put("receiveid", address.optString("addressId")).put("receiveaddress", address.optString("address1"))
                .put("receivephone", address.optString("mobile"))
                .put("dealer", new JSONObject().put("id", mStores[0][0]).put("name", mStores[0][1]));
        shopper.orders.add(0, order);
        shopper.cart.clear();
        String name = lines.getJSONObject(0).getString("prodName") + (lines.length() > 1 ? " 等" + lines.length() + "件" : "");
        return Reply.ok(new JSONObject().put("orderNo", orderNo).put("orderName", name)
                .put("orderContent", content.toString()).put("orderCost", totals.get("othertotalprice"))
                .put("payinfo", payinfo).put("status", STATUS_NEW));
    }

    /**
     * The member's orders, newest first: "type" 0 all, otherwise that status; "orderNo" and the dates
     * (yyyy-MM-dd, both ends included) narrow them; "shopCode" (without customerid) takes every member's orders
     * of that store. With includeSubId it counts them per status instead: subtotal [{status, cnt, cntnew}],
     * cntnew being those no list has shown yet.
     */
    private synchronized Reply orders(Request request) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        JSONObject q = request.info;
        if (q.has("includeSubId")) {
            JSONArray subtotal = new JSONArray();
            for (int status : new int[] {STATUS_NEW, STATUS_PAID, STATUS_DONE}) {
                int count = 0;
                int fresh = 0;
                for (JSONObject order : shopper.orders) {
                    if (order.getInt("status") == status) {
                        count++;
                        fresh += shopper.seen.contains(order.getString("orderNo")) ? 0 : 1;
                    }
                }
                subtotal.put(new JSONObject().put("status", String.valueOf(status)).put("cnt", String.valueOf(count))
                        .put("cntnew", String.valueOf(fresh)));
            }
            return Reply.ok(new JSONObject().put("subtotal", subtotal));
        }
        List<JSONObject> all = new ArrayList<JSONObject>();
        String shop = q.has("customerid") ? null : q.optString("shopCode", null);
        for (Shopper s : shop == null ? Collections.singletonList(shopper) : mShoppers.values()) {
            all.addAll(s.orders);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String type = q.optString("type", "0");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject order : all) {
            String date = day.format(order.getLong("createtime"));
            if ((shop == null || shop.equals(order.getJSONObject("dealer").getString("id")))
                    && ("0".equals(type) || type.equals(String.valueOf(order.getInt("status"))))
                    && (q.optString("orderNo").isEmpty() || q.optString("orderNo").equals(order.getString("orderNo")))
                    && (q.optString("fromDate").isEmpty() || date.compareTo(q.optString("fromDate")) >= 0)
                    && (q.optString("toDate").isEmpty() || date.compareTo(q.optString("toDate")) <= 0)) {
                found.add(order);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        JSONArray results = page(found, request);
        for (int i = 0; i < results.length(); i++) {
            shopper.seen.add(results.getJSONObject(i).getString("orderNo"));
        }
        return Reply.ok(new JSONObject().put("total", found.size()).put("results", results));
    }

    /** opType "add" or "del" (MallConstants.WILL_LIST_*) with prodNo. */
    private synchronized Reply wish(Request request) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String code = request.info.optString("prodNo");
        if (!mProducts.containsKey(code)) {
            return Reply.error(ERR_NO_PRODUCT);
        }
        String op = request.info.optString("opType");
        if ("add".equals(op)) {
            shopper.wishes.add(code);
        } else if ("del".equals(op)) {
            shopper.wishes.remove(code);
        } else {
            return Reply.error(ERR_BAD_REQUEST);
        }
        return Reply.ok(new JSONObject().put("prodNo", code).put("count", shopper.wishes.size()));
    }

    private synchronized Reply wishList(Request request) throws Exception {
        Shopper shopper = shopper(request);
        if (shopper == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        JSONArray list = new JSONArray();
        for (String code : shopper.wishes) {
            list.put(mProducts.get(code));
        }
        return Reply.ok(new JSONObject().put("carType", "1").put("prodList", list));
    }

    /** The product's pictures for prodId, otherwise the promotions'. */
    private synchronized Reply pictures(Request request) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject product = mProducts.get(request.info.optString("prodId"));
        for (JSONObject from : product != null ? Collections.singletonList(product) : mPromotions) {
            list.put(new JSONObject().put("url", from.get("url")).put("treecode", from.get("treecode"))
                    .put("title", from.has("title") ? from.get("title") : from.get("prodName")));
        }
        return Reply.ok(new JSONObject().put("pictureSwitchs", list));
    }

    /** The filters a product list can take: its categories and brands. */
    private synchronized Reply conditions(Request request) throws Exception {
        JSONArray cates = new JSONArray();
        for (JSONObject c : mCategories.values()) {
            cates.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
        }
        JSONArray brands = new JSONArray();
        for (JSONObject b : mBrands.values()) {
            brands.put(new JSONObject().put("id", b.get("brandCode")).put("name", b.get("brandName")));
        }
        return Reply.ok(new JSONObject().put("conditionList", new JSONArray()
                .put(new JSONObject().put("key", "cateId").put("name", "分类").put("values", cates))
                .put(new JSONObject().put("key", "brandCode").put("name", "品牌").put("values", brands))));
    }

    private synchronized Reply promotions(Request request) throws Exception {
        JSONObject reply = new JSONObject().put("url", mServer.base() + "/mall").put("total", mPromotions.size());
        return Reply.ok(reply.put("activitiesList", page(mPromotions, request)));
    }

    /** commentType 0 all, 1 good (4-5), 2 fair (3), 3 poor (1-2). */
    private synchronized Reply comments(Request request) throws Exception {
        String code = request.info.optString("prodCode");
        if (!mProducts.containsKey(code)) {
            return Reply.error(ERR_NO_PRODUCT);
        }
        int type = request.info.optInt("commentType", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : mComments) {
            int score = c.getInt("score");
            int kind = score >= 4 ? 1 : score == 3 ? 2 : 3;
            if (c.getString("prodCode").equals(code) && (type == 0 || type == kind)) {
                found.add(c);
            }
        }
        return Reply.ok(new JSONObject().put("prodCode", code).put("total", found.size())
                .put("comments", page(found, request)));
    }

    /** The best sellers' names, most sold first. */
    private synchronized Reply hotSearch(Request request) throws Exception {
        JSONArray list = new JSONArray();
        List<JSONObject> hot = bestSellers();
        for (JSONObject p : hot.subList(0, Math.min(HOT_PRODUCTS, hot.size()))) {
            list.put(new JSONObject().put("keyword", p.get("prodName")).put("prodCode", p.get("prodCode")));
        }
        return Reply.ok(new JSONObject().put("result", list));
    }

    /** The areas below parentCode ("" or "0": the provinces). */
    private Reply areas(Request request) throws Exception {
        String parent = request.info.optString("parentCode");
        parent = "0".equals(parent) ? "" : parent;
        JSONArray list = new JSONArray();
        for (String[] area : mAreas) {
            if (area[2].equals(parent)) {
                list.put(new JSONObject().put("code", area[0]).put("name", area[1]).put("parentCode", area[2]));
            }
        }
        return Reply.ok(new JSONObject().put("areas", list));
    }

    private Reply stores(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] store : mStores) {
            list.put(new JSONObject().put("id", store[0]).put("name", store[1]));
        }
        return Reply.ok(new JSONObject().put("result", list));
    }

    /** A product's barcode to its code. */
    private synchronized Reply productCode(Request request) throws Exception {
        for (JSONObject p : mProducts.values()) {
            if (p.getString("barcode").equals(request.info.optString("qrCode"))) {
                return Reply.ok(new JSONObject().put("prodCode", p.get("prodCode")));
            }
        }
        return Reply.error(ERR_NO_PRODUCT);
    }

    /** Coupon filters: the categories of level cateType (1 top, 2 below). */
    private synchronized Reply couponFilter(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : mCategories.values()) {
            if (c.getInt("level") == request.info.optInt("cateType")) {
                list.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
            }
        }
        return Reply.ok(new JSONObject().put("result", list));
    }

    /** The member's address book in the profile, as UserAddress reads it (plus phone). */
    private static JSONArray addressBook(UserService.User user) throws Exception {
        if (!user.profile.has("addresses")) {
            user.profile.put("addresses", new JSONArray());
        }
        return user.profile.getJSONArray("addresses");
    }

    /** The member's addresses; qryType "1" the default one only. */
    private synchronized Reply addresses(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        JSONArray all = addressBook(user);
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!"1".equals(request.info.optString("qryType")) || all.getJSONObject(i).optBoolean("isDefault")) {
                list.put(all.getJSONObject(i));
            }
        }
        return Reply.ok(new JSONObject().put("addresses", list));
    }

    /**
     * opType 1 adds an address, or changes the one addressId names; 2 deletes it; 0 makes it the default. The
     * first address is the default, and so is the first left when the default goes.
     */
    private synchronized Reply editAddress(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        JSONObject q = request.info;
        JSONArray all = addressBook(user);
        String id = q.optString("addressId");
        int index = -1;
        for (int i = 0; i < all.length(); i++) {
            index = all.getJSONObject(i).optString("addressId").equals(id) ? i : index;
        }
        String op = q.optString("opType");
        if (!op.matches("[012]")) {
            return Reply.error(ERR_BAD_REQUEST);
        }
        if (index < 0 && !("1".equals(op) && id.isEmpty())) {
            return Reply.error(ERR_NO_ADDRESS_ID);
        }
        if ("1".equals(op)) {
            JSONObject address = index < 0 ? new JSONObject() : all.getJSONObject(index);
            if (index < 0) {
                id = "A" + mNextAddress++;
                address.put("addressId", id).put("customerId", user.profile.optString("customerId"));
                all.put(address.put("isDefault", all.length() == 0));
            }
            address.put("lastName", q.optString("name")).put("mobile", q.optString("mobile"))
                    .put("phone", q.optString("phone")).put("address1", q.optString("address"))
                    .put("zip", q.optString("zipCode")).put("cityId", q.optString("areaSysNo"))
                    .put("areaSysNo", q.optString("areaSysNo"));
        } else if ("2".equals(op)) {
            boolean wasDefault = all.getJSONObject(index).optBoolean("isDefault");
            all.remove(index);
            if (wasDefault && all.length() > 0) {
                all.getJSONObject(0).put("isDefault", true);
            }
        } else {
            for (int i = 0; i < all.length(); i++) {
                all.getJSONObject(i).put("isDefault", i == index);
            }
        }
        return Reply.ok(new JSONObject().put("addressId", id).put("addresses", all));
    }
}
