/*
 * Part of the stand-in backend (see StandInServer): members and their sessions. It keeps users (each password in
 * one form: the MD5, lower-case hex, that 102, 103, 107 and 122 carry; 101, 115, 133 and 173 carry it as typed
 * and are compared and stored through its MD5), the SMS codes it "sends" (kept in an outbox, as a phone would
 * receive them, each valid for CODE_LIFETIME_MS) and the tokens it hands out at login; it also holds the stores
 * members pick at login (385).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class UserService {

    public static final int ERR_WRONG_PASSWORD = 102100;
    public static final int ERR_NO_ACCOUNT = 102101;
    public static final int ERR_REGISTERED = 102102;
    public static final int ERR_CODE_EXPIRED = 102103;
    public static final int ERR_TOKEN = 102202;
    public static final int ERR_OLD_PASSWORD = 102203;
    /** A new password that is not 6-20 letters and digits with both (149). */
    public static final int ERR_PASSWORD_RULE = 149101;
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    static final int TOKEN_TIMEOUT_S = 7200;
    /** How far from the member a store may be to be offered (385). */
    static final double STORE_RADIUS_KM = 50;

    /** One member: the profile the app stores, with the password and session kept beside it. */
    public static class User {
        public final JSONObject profile = new JSONObject();
        public String password;
        public String token;
    }

    /** An SMS code sent to a mobile. */
    public static class Code {
        public final String code;
        public long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** mobile (or device id) -> user. */
    public final Map<String, User> mUsers = new ConcurrentHashMap<String, User>();
    /** mobile -> the last code sent to it. */
    public final Map<String, Code> mOutbox = new ConcurrentHashMap<String, Code>();
    /** The stores members pick at login (385): group, poi id, address, latitude, longitude. */
    public final String[][] mStores = {
            {"rfdspatient", "P3101", "上海市徐汇区漕溪北路88号", "31.1886", "121.4365"},
            {"rfdspatient", "P3102", "上海市浦东新区世纪大道100号", "31.2359", "121.5055"},
            {"rfdspatient", "P1101", "北京市朝阳区建国路87号", "39.9087", "116.4736"}};
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 10001;
    private MemberService mMembers;

    void register(StandInServer server) {
        mMembers = server.mMembers;
        server.on(101, this::login);
        server.on(102, this::memberLogin);
        server.on(103, this::registerUser);
        server.on(104, this::profile);
        server.on(107, this::changePassword);
        server.on(110, this::sendCode);
        server.on(113, this::sendCode);
        server.on(115, this::resetPassword);
        server.on(122, this::activate);
        server.on(133, this::brandLogin);
        server.on(140, this::logout);
        server.on(149, this::checkNewPassword);
        server.on(173, this::changeEnterprisePassword);
        server.on(385, this::storesNear);
        server.on(894, this::promoterLogin);
    }

    /** The user the request's token belongs to, or null. */
    public User byToken(String token) {
        for (User user : mUsers.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private synchronized User create(String mobile, String password) throws Exception {
        User user = new User();
        user.password = password;
        user.profile.put("customerId", String.valueOf(mNextId++)).put("mobile", mobile).put("nickName", mobile);
        user.profile.put("addresses", new JSONArray());
        mUsers.put(mobile, user);
        return user;
    }

    /** Starts a session: a new token, and the account and profile (with its points) the app stores. */
    private Reply session(User user) throws Exception {
        user.token = UUID.randomUUID().toString();
        mMembers.refreshPoints(user);
        JSONObject reply = new JSONObject();
        reply.put("token", user.token).put("timestamp", String.valueOf(System.currentTimeMillis()));
        reply.put("timeout", TOKEN_TIMEOUT_S).put("contact_id", user.profile.optString("customerId"));
        // the cyridex app's members are BAs: their BA id is the customer id
        reply.put("baid", user.profile.optString("customerId"));
        reply.put("customer", new JSONArray().put(user.profile));
        return Reply.ok(reply);
    }

    private Reply login(Request request) throws Exception {
        String name = request.info.optString("user");
        String password = request.info.optString("pwd");
        User user = mUsers.get(name);
        int loginType = request.info.optInt("logintype");
        if (user == null && (loginType == 1 || loginType == 2) && !name.isEmpty()) {
            // anonymous and device logins open their account on first use
            user = create(name, md5(password));
        }
        if (user == null) {
            return Reply.error(ERR_NO_ACCOUNT);
        }
        if (!typed(user, password)) {
            return Reply.error(ERR_WRONG_PASSWORD);
        }
        return session(user);
    }

    /** The form the server keeps a password in: the MD5 of the typed password, as lower-case hex. */
    static String md5(String typed) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(typed.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xFF));
        }
        return md5.toString();
    }

    /**
     * Whether a password sent as typed (the enterprise and BA screens send it so on 101 and 133) is the user's;
     * one already in the kept form (as other callers send it) is taken too.
     */
    private static boolean typed(User user, String password) throws Exception {
        return user.password.equals(password) || user.password.equals(md5(password));
    }

    /** Member login: the password comes hashed, as the member screens hash it. */
    private Reply memberLogin(Request request) throws Exception {
        User user = mUsers.get(request.info.optString("user"));
        if (user == null) {
            return Reply.error(ERR_NO_ACCOUNT);
        }
        if (!user.password.equals(request.info.optString("pwd"))) {
            return Reply.error(ERR_WRONG_PASSWORD);
        }
        // the member's contact id, which the app keeps with the account
        user.profile.put("contact_id", user.profile.optString("customerId"));
        return session(user);
    }

    /** Login that binds the member to a brand (its card): the brand is kept in the profile. */
    private Reply brandLogin(Request request) throws Exception {
        User user = mUsers.get(request.info.optString("mobile"));
        if (user == null) {
            return Reply.error(ERR_NO_ACCOUNT);
        }
        if (!typed(user, request.info.optString("password"))) {
            return Reply.error(ERR_WRONG_PASSWORD);
        }
        user.profile.put("brandCode", request.info.optString("brandCode"));
        return session(user);
    }

    /** Checks and uses up the code last sent to mobile; 0 when it matches. */
    private int useCode(String mobile, String code) {
        Code sent = mOutbox.get(mobile);
        if (sent == null || !sent.code.equals(code)) {
            return ERR_WRONG_PASSWORD;
        }
        if (System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS) {
            return ERR_CODE_EXPIRED;
        }
        mOutbox.remove(mobile);
        return 0;
    }

    private Reply sendCode(Request request) throws Exception {
        String mobile = request.info.optString("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return Reply.error(ERR_NO_ACCOUNT);
        }
        mOutbox.put(mobile, new Code(String.format("%06d", mRandom.nextInt(1000000)), System.currentTimeMillis()));
        return Reply.ok(new JSONObject());
    }

    private Reply registerUser(Request request) throws Exception {
        String mobile = request.info.optString("mobile");
        if (mobile.isEmpty()) {
            return registerGuest(request);
        }
        if (mUsers.containsKey(mobile)) {
            return Reply.error(ERR_REGISTERED);
        }
        int checked = useCode(mobile, request.info.optString("checkCode"));
        if (checked != 0) {
            return Reply.error(checked);
        }
        User user = create(mobile, request.info.optString("pwd"));
        // the name typed at registration, and the BA's company and position, stay in the profile
        if (!request.info.optString("weixinName", "").isEmpty()) {
            user.profile.put("nickName", request.info.getString("weixinName"));
        }
        for (String key : new String[] {"email", "company", "position"}) {
            if (request.info.has(key)) {
                user.profile.put(key, request.info.getString(key));
            }
        }
        return session(user);
    }

    /** Activates a member with the code sent to the mobile; the app logs in with 102 afterwards. */
    private Reply activate(Request request) throws Exception {
        String mobile = request.info.optString("userMobile");
        if (mUsers.containsKey(mobile)) {
            return Reply.error(ERR_REGISTERED);
        }
        int checked = useCode(mobile, request.info.optString("smsCode"));
        if (checked != 0) {
            return Reply.error(checked);
        }
        User user = create(mobile, request.info.optString("pwd"));
        user.profile.put("nickName", request.info.optString("nickname", mobile));
        user.profile.putOpt("email", request.info.opt("userEmail")).putOpt("inviter", request.info.opt("inviter"));
        return Reply.ok(new JSONObject());
    }

    private Reply resetPassword(Request request) throws Exception {
        String mobile = request.info.optString("mobile");
        User user = mUsers.get(mobile);
        if (user == null) {
            return Reply.error(ERR_NO_ACCOUNT);
        }
        int checked = useCode(mobile, request.info.optString("smsCode"));
        if (checked != 0) {
            return Reply.error(checked);
        }
        // every screen of this build sends 115's password as typed
        user.password = md5(request.info.optString("newPwd"));
        user.token = null;
        return Reply.ok(new JSONObject());
    }

    private Reply profile(Request request) throws Exception {
        User user = byToken(request.token);
        if (user == null || !user.profile.optString("customerId").equals(request.info.optString("customerId"))) {
            return Reply.error(ERR_TOKEN);
        }
        mMembers.refreshPoints(user);
        return Reply.ok(new JSONObject().put("customer", new JSONArray().put(user.profile)));
    }

    private Reply changePassword(Request request) throws Exception {
        User user = byToken(request.token);
        if (user == null || !user.profile.optString("customerId").equals(request.info.optString("customerId"))) {
            return Reply.error(ERR_TOKEN);
        }
        if (!user.password.equals(request.info.optString("oldPwd"))) {
            return Reply.error(ERR_OLD_PASSWORD);
        }
        user.password = request.info.optString("newPwd");
        return Reply.ok(new JSONObject());
    }

    private Reply logout(Request request) throws Exception {
        User user = byToken(request.token);
        if (user == null) {
            return Reply.error(ERR_TOKEN);
        }
        user.token = null;
        return Reply.ok(new JSONObject());
    }

    /** 103 without a mobile: a guest (an anonymous session) registers with an email, a name and a company. */
    private Reply registerGuest(Request request) throws Exception {
        if (byToken(request.token) == null) {
            return Reply.error(ERR_TOKEN);
        }
        String email = request.info.optString("email");
        if (mUsers.containsKey(email)) {
            return Reply.error(ERR_REGISTERED);
        }
        User user = create(email, request.info.optString("pwd"));
        user.profile.put("mobile", "").put("email", email).put("nickName", request.info.optString("weixinName"));
        user.profile.put("company", request.info.optString("createDbType"));
        return session(user);
    }

    /**
     * 149: the rule a new password (as typed) must meet before the retail and BA builds change it. The builds
     * fill userMobile differently, so the session names the account.
     */
    private Reply checkNewPassword(Request request) throws Exception {
        User user = byToken(request.token);
        if (user == null) {
            return Reply.error(ERR_TOKEN);
        }
        String pwd = request.info.optString("pwd");
        if (!pwd.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{6,20}")) {
            return Reply.error(ERR_PASSWORD_RULE);
        }
        return Reply.ok(new JSONObject());
    }

    /** 173: an enterprise account (by its mobile, in the session) changes its password, both as typed. */
    private Reply changeEnterprisePassword(Request request) throws Exception {
        User user = byToken(request.token);
        if (user == null || !user.profile.optString("mobile").equals(request.info.optString("mobile"))) {
            return Reply.error(ERR_TOKEN);
        }
        if (!user.password.equals(md5(request.info.optString("oldPwd")))) {
            return Reply.error(ERR_OLD_PASSWORD);
        }
        user.password = md5(request.info.optString("newPwd"));
        return Reply.ok(new JSONObject());
    }

    /** 385: the group's stores within STORE_RADIUS_KM of the location, nearest first. */
    private Reply storesNear(Request request) throws Exception {
        final double lat = request.info.optDouble("latitude");
        final double lon = request.info.optDouble("longitude");
        List<String[]> near = new ArrayList<String[]>();
        for (String[] store : mStores) {
            if (store[0].equals(request.info.optString("group")) && km(lat, lon, store) <= STORE_RADIUS_KM) {
                near.add(store);
            }
        }
        near.sort(Comparator.comparingDouble(store -> km(lat, lon, store)));
        JSONArray records = new JSONArray();
        for (String[] store : near) {
            records.put(new JSONObject().put("poiId", store[1]).put("address", store[2]));
        }
        return Reply.ok(new JSONObject().put("records", records));
    }

    private static double km(double lat, double lon, String[] store) {
        double dLat = Math.toRadians(Double.parseDouble(store[3]) - lat);
        double dLon = Math.toRadians(Double.parseDouble(store[4]) - lon) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    /**
     * 894: a promoter logs in with the city he works in; the city is kept in his profile. No screen sends it, so
     * the password is taken in either form, as on 101.
     */
    private Reply promoterLogin(Request request) throws Exception {
        User user = mUsers.get(request.info.optString("user"));
        if (user == null) {
            return Reply.error(ERR_NO_ACCOUNT);
        }
        if (!typed(user, request.info.optString("pwd"))) {
            return Reply.error(ERR_WRONG_PASSWORD);
        }
        user.profile.put("cityId", request.info.optString("cityId"));
        return session(user);
    }
}
