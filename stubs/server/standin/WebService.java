/*
 * Part of the stand-in backend (see StandInServer): what the web pages' actions ask, and the pages. 344 keeps the
 * status of a member's remote tasks. 356 tells a coupon's status for the member: status "1" held, "0" still to be
 * had, "2" none left; count (held by the member) and leftCount. 766 is the shake-to-win campaign: within its
 * window (mShakeBegin..mShakeEnd, as the bundled node mall_shake has it) a member's first shake wins the
 * campaign coupon, a later one answers ERR_SHAKE_WON with the same coupon (the app counts it as a win); outside
 * the window a shake is refused with ERR_SHAKE_CLOSED. pages() serves the web pages under /web/: index.html (the
 * offline web pack's page, from the bundled assets) and coupon?code=&userid= (a coupon and what the member holds).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.UserService.User;

public class WebService {

    /** A remote-task request without a task id. */
    public static final int ERR_NO_TASK = 344101;
    /** No coupon of that id. */
    public static final int ERR_NO_COUPON = 356101;
    /** A shake outside the campaign window. */
    public static final int ERR_SHAKE_CLOSED = 766101;
    /** The member won the campaign coupon before. */
    public static final int ERR_SHAKE_WON = 766102;
    /** The campaign coupons are all won. */
    public static final int ERR_SHAKE_EMPTY = 766103;
    public static final String SHAKE_COUPON = "SHAKE01";
    /** Where the won coupon's use button leads: the member's coupons. */
    static final String NODE_COUPONS = "mbr_coupons";

    /** A coupon and who holds how many. */
    public static class Coupon {
        public final String name;
        public int left;
        /** customer id -> count held. */
        public final Map<String, Integer> holders = new LinkedHashMap<String, Integer>();

        Coupon(String name, int left) {
            this.name = name;
            this.left = left;
        }

        int held(String customerId) {
            Integer count = holders.get(customerId);
            return count == null ? 0 : count;
        }
    }

    /** The shake campaign's window, "yyyy-MM-dd HH:mm:ss", both ends included. */
    public volatile String mShakeBegin = "2024-01-01 00:00:00";
    public volatile String mShakeEnd = "2099-12-31 23:59:59";
    /** coupon id -> coupon. */
    public final Map<String, Coupon> mCoupons = new LinkedHashMap<String, Coupon>();
    /** customer id + "/" + task id -> the task as last sent {status, website, cmuser, type}. */
    public final Map<String, JSONObject> mTasks = new HashMap<String, JSONObject>();
    /** page name -> html. */
    private final Map<String, String> mPages = new HashMap<String, String>();
    private StandInServer mServer;

    public WebService() {
        mCoupons.put(SHAKE_COUPON, new Coupon("摇一摇优惠券 满50减5元", 100));
        try (InputStream in = WebService.class.getResourceAsStream("/assets/web/index.html")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            mPages.put("index.html", new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("no web pack", e);
        }
    }

    void register(StandInServer server) {
        mServer = server;
        server.on(344, this::task);
        server.on(356, this::couponStatus);
        server.on(766, this::shake);
    }

    /** {userid, taskId, status, website, cmuser, type}: a status sets the task's, none asks it -> {status}. */
    private synchronized Reply task(Request request) throws Exception {
        User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String taskId = request.info.optString("taskId");
        if (taskId.isEmpty()) {
            return Reply.error(ERR_NO_TASK);
        }
        String key = user.profile.optString("customerId") + "/" + taskId;
        JSONObject task = mTasks.get(key);
        if (task == null) {
            task = new JSONObject().put("status", "0");
            mTasks.put(key, task);
        }
        if (!request.info.optString("status").isEmpty()) {
            for (String field : new String[] {"status", "website", "cmuser", "type"}) {
                task.put(field, request.info.optString(field));
            }
        }
        return Reply.ok(new JSONObject().put("status", task.getString("status")));
    }

    /** {couponid, type, userid} -> {status, count, leftCount}; type "1" needs no member. */
    private synchronized Reply couponStatus(Request request) throws Exception {
        Coupon coupon = mCoupons.get(request.info.optString("couponid"));
        if (coupon == null) {
            return Reply.error(ERR_NO_COUPON);
        }
        User user = mServer.mUsers.byToken(request.token);
        if (user == null && !"1".equals(request.info.optString("type"))) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        int held = user == null ? 0 : coupon.held(user.profile.optString("customerId"));
        String status = held > 0 ? "1" : coupon.left > 0 ? "0" : "2";
        return Reply.ok(new JSONObject().put("status", status).put("count", String.valueOf(held))
                .put("leftCount", String.valueOf(coupon.left)));
    }

    /** {userid} -> {url, treeCode, title} of the won coupon. */
    private synchronized Reply shake(Request request) throws Exception {
        User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        if (now < format.parse(mShakeBegin).getTime() || now > format.parse(mShakeEnd).getTime()) {
            return Reply.error(ERR_SHAKE_CLOSED);
        }
        String customerId = user.profile.optString("customerId");
        Coupon coupon = mCoupons.get(SHAKE_COUPON);
        JSONObject won = new JSONObject().put("treeCode", NODE_COUPONS).put("title", "立即使用")
                .put("url", mServer.base() + "/web/coupon?code=" + SHAKE_COUPON + "&userid=" + customerId);
        if (coupon.held(customerId) > 0) {
            return new Reply(ERR_SHAKE_WON, won.toString(), null);
        }
        if (coupon.left == 0) {
            return Reply.error(ERR_SHAKE_EMPTY);
        }
        coupon.left--;
        coupon.holders.put(customerId, 1);
        return Reply.ok(won);
    }

    /** Serves /web/<name>; an unknown page is 404. */
    public void pages(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/web/", "");
        String html = "coupon".equals(name) ? couponPage(ex.getRequestURI().getRawQuery()) : mPages.get(name);
        byte[] body = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(html == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    private synchronized String couponPage(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Coupon coupon = mCoupons.get(params.get("code"));
        if (coupon == null) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + coupon.name + "</title></head><body>"
                + "<h3>" + coupon.name + "</h3><p>您持有 " + coupon.held(String.valueOf(params.get("userid")))
                + " 张</p></body></html>";
    }
}
