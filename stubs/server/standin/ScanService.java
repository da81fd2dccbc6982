/*
 * Part of the stand-in backend (see StandInServer): scanned codes and products. 429 registers scanned codes:
 * each code earns points once (the first user to send it owns it; the points go to the member's ledger in
 * MemberService; a user's first code also brings a coupon), items already registered come back with status "1",
 * and a request with no new code is refused. 439 looks a barcode up in the products the server holds; each
 * product's picture is a solid colour of its own, served with the mall's under /img/.
 */
package standin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.UserService.User;

public class ScanService {

    /** Every code of the request was registered before. */
    public static final int ERR_SCAN_REPEATED = 104290;
    /** No product has this barcode. */
    public static final int ERR_NO_PRODUCT = 104390;
    static final int POINTS_PER_CODE = 10;
    static final String FIRST_SCAN_COUPON = "首次扫码优惠券";

    /** One registered code. */
    public static class Scan {
        public final String owner;
        public final String actid;
        public final int points;

        Scan(String owner, String actid, int points) {
            this.owner = owner;
            this.actid = actid;
            this.points = points;
        }
    }

    private StandInServer mServer;
    /** code -> its registration. */
    public final Map<String, Scan> mScans = new LinkedHashMap<String, Scan>();
    /** customer id -> coupon names earned by scanning. */
    public final Map<String, List<String>> mCoupons = new LinkedHashMap<String, List<String>>();
    /** barcode -> product, in the 439 reply's fields. */
    public final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();

    public ScanService() {
        try {
            addProduct("6901234567892", "scan_prod_1", "1_1", "清润保湿霜", "深层补水，温和不刺激", "50g", "128.00",
                    "早晚洁面后取适量均匀涂抹于面部。", "https://detail.tmall.com/item.htm?id=6901234567892");
            addProduct("6920000000012", "", "1_2", "清爽洁面乳", "细腻泡沫，洁净不紧绷", "100g", "59.00",
                    "取适量于掌心，加水揉出泡沫后洁面。", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void addProduct(String barcode, String treecode, String sapcode, String name, String desc, String spec,
                            String price, String guide, String tmallurl) throws Exception {
        JSONObject p = new JSONObject();
        p.put("treecode", treecode).put("resname", name).put("resdesc", desc).put("resurl", "").put("ressuburl", "");
        p.put("category", "护肤").put("serial", "").put("serialDesc", "").put("prodcode", barcode);
        p.put("sapcode", sapcode).put("guideurl", "").put("spec", spec).put("price", price).put("guide", guide);
        p.put("mix", "").put("resLongdesc", desc + "。" + guide).put("tmallurl", tmallurl);
        mProducts.put(barcode, p);
    }

    /** Also gives each product its picture, whose address names the server. */
    void register(StandInServer server) {
        mServer = server;
        Color[] colours = {new Color(0x4f9d69), new Color(0x3f6fb5)};
        int i = 0;
        try {
            for (JSONObject p : mProducts.values()) {
                String file = "scan_" + p.getString("prodcode") + ".png";
                server.mMall.mPictures.put(file, ContentService.png(colours[i++ % colours.length]));
                p.put("resurl", server.base() + "/img/" + file);
            }
        } catch (Exception e) {
            throw new IllegalStateException("no product pictures", e);
        }
        server.on(429, this::points);
        server.on(439, this::product);
    }

    /**
     * items [{type, itemid (the code), contentId, userid}] -> items [{actid, itemid, status, userid, score,
     * addPoint, totalPoint, couponDetail [{couponName, couponValue}]}]. The item's "userid" is the campaign id
     * when the promotion screens send it; it comes back as actid.
     */
    private synchronized Reply points(Request request) throws Exception {
        User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        JSONArray items = request.info.optJSONArray("items");
        if (items == null || items.length() == 0) {
            return Reply.error(BaseService.ERR_NO_EVENTS);
        }
        String customerId = user.profile.optString("customerId");
        JSONArray replies = new JSONArray();
        boolean anyNew = false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String code = item.optString("itemid");
            String sentId = item.optString("userid");
            String actid = sentId.equals(customerId) ? "" : sentId;
            Scan scan = mScans.get(code);
            JSONObject reply = new JSONObject().put("itemid", code).put("userid", customerId);
            JSONArray coupons = new JSONArray();
            int added = 0;
            if (scan == null && !code.isEmpty()) {
                added = POINTS_PER_CODE;
                mScans.put(code, new Scan(customerId, actid, added));
                List<String> owned = mCoupons.get(customerId);
                if (owned == null) {
                    owned = new ArrayList<String>();
                    owned.add(FIRST_SCAN_COUPON);
                    mCoupons.put(customerId, owned);
                    coupons.put(new JSONObject().put("couponName", FIRST_SCAN_COUPON).put("couponValue", "1"));
                }
                mServer.mMembers.addPoints(user, "scan", added);
                anyNew = true;
                reply.put("status", "0").put("actid", actid);
            } else {
                reply.put("status", "1").put("actid", scan == null ? actid : scan.actid);
            }
            mServer.mMembers.refreshPoints(user);
            reply.put("score", String.valueOf(added)).put("addPoint", String.valueOf(added));
            reply.put("totalPoint", user.profile.optString("totalPoints")).put("couponDetail", coupons);
            replies.put(reply);
        }
        if (!anyNew) {
            return Reply.error(ERR_SCAN_REPEATED);
        }
        return Reply.ok(new JSONObject().put("items", replies));
    }

    /** {barcode} -> {products: [product]}. */
    private Reply product(Request request) throws Exception {
        JSONObject product = mProducts.get(request.info.optString("barcode").trim());
        if (product == null) {
            return Reply.error(ERR_NO_PRODUCT);
        }
        return Reply.ok(new JSONObject().put("products", new JSONArray().put(product)));
    }
}
