/*
 * Part of the stand-in backend (see StandInServer): the member centre. Members are the users of UserService,
 * found by the request's token. For each member it keeps a points ledger (check-ins, finished tasks, scanned
 * codes through ScanService), the check-in days and the pictures uploaded as avatars (served under /avatars/),
 * and it saves profiles with their addresses and children; its notices go to the member's push messages
 * (MessageService). Totals, rank and level are worked out from the ledgers of all members.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class MemberService {

    /** A second check-in on one day. */
    public static final int ERR_CHECKED_IN = 126001;
    /** A birthday that is not yyyyMMdd (or yyyy-MM-dd) or lies in the future. */
    public static final int ERR_BIRTHDAY = 412002;
    /** A zip code that is not six digits. */
    public static final int ERR_ZIP = 412003;
    /** A BA photo upload without a picture. */
    public static final int ERR_NO_PICTURE = 420001;

    static final int CHECKIN_POINTS = 5;
    /** Extra points on the seventh day of a run of check-ins. */
    static final int WEEK_BONUS = 10;
    /** allScore at which the levels 0 to 3 start; five stars per level. */
    static final int[] LEVELS = {0, 100, 300, 600};
    /** Tasks of today's-tasks page after the check-in: tree code, title, points; done once each. */
    static final String[][] TASKS = {{"ba_info", "完善个人资料", "20"}, {"ba_head", "上传头像", "10"},
            {"mbr_info", "完善会员资料", "20"}};
    /** Keys of the profile that only the server sets. */
    static final Set<String> SERVER_KEYS = new HashSet<String>(Arrays.asList("customerId", "password", "mobile",
            "headPic", "addresses", "customerBabyInfo", "totalPoints", "monthPoints", "useScore", "allScore",
            "ration", "rank", "level", "star"));
    static final String[] STUDENT_KEYS = {"custUniversity", "custCollege", "custMajors", "custEnterYear"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One entry of a member's points ledger. */
    public static class Entry {
        public final String date;
        public final String source;
        public final int points;

        Entry(String date, String source, int points) {
            this.date = date;
            this.source = source;
            this.points = points;
        }
    }

    /** What the service keeps about one member. */
    public static class Member {
        public final List<Entry> ledger = new ArrayList<Entry>();
        /** Check-in days, yyyy-MM-dd. */
        public final Set<String> checkins = new HashSet<String>();
        /** Tree codes of the finished tasks. */
        public final Set<String> tasks = new HashSet<String>();
        public String created;
    }

    /** The clock the server's days come from. */
    public Clock mClock = Clock.systemDefaultZone();
    /** customerId -> member. */
    public final Map<String, Member> mMembers = new ConcurrentHashMap<String, Member>();
    /** picture name -> bytes, served under /avatars/. */
    public final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    /** article main category ("2" to "5") -> titles. */
    public final Map<String, List<String>> mArticles = new LinkedHashMap<String, List<String>>();
    private UserService mUsers;
    private MessageService mMessages;
    private String mBase;
    private int mNextId = 1;

    public MemberService() {
        addArticle("2", "春季护肤要点");
        addArticle("3", "三步打造自然底妆");
        addArticle("4", "本季流行色");
        addArticle("5", "热门单品推荐");
    }

    void register(StandInServer server) {
        mUsers = server.mUsers;
        mMessages = server.mMessages;
        mBase = server.base();
        server.on(126, this::checkin);
        server.on(134, this::baProfile);
        server.on(186, this::articles);
        server.on(289, this::todayTasks);
        server.on(412, this::saveProfile);
        server.on(420, this::baPhoto);
    }

    public synchronized void addArticle(String category, String title) {
        List<String> titles = mArticles.get(category);
        if (titles == null) {
            titles = new ArrayList<String>();
            mArticles.put(category, titles);
        }
        titles.add(title);
    }

    /** Sends the member a push message (370, kept by MessageService) that opens treeCode. */
    private void push(JSONObject profile, String message, String treeCode) throws Exception {
        mMessages.push(profile.optString("mobile"), message, treeCode);
    }

    /** Writes the member's points, rank and level into the profile, as 104 and 412 return it. */
    public synchronized void refreshPoints(UserService.User user) throws Exception {
        Member member = member(user.profile.optString("customerId"));
        int total = total(member);
        int month = 0;
        String thisMonth = LocalDate.now(mClock).toString().substring(0, 7);
        for (Entry entry : member.ledger) {
            month += entry.date.startsWith(thisMonth) ? entry.points : 0;
        }
        int higher = 0;
        int lower = 0;
        for (UserService.User other : mUsers.mUsers.values()) {
            int score = total(member(other.profile.optString("customerId")));
            higher += score > total ? 1 : 0;
            lower += score < total ? 1 : 0;
        }
        int others = mUsers.mUsers.size() - 1;
        int level = 0;
        while (level + 1 < LEVELS.length && total >= LEVELS[level + 1]) {
            level++;
        }
        int star = level + 1 < LEVELS.length
                ? (total - LEVELS[level]) * 5 / (LEVELS[level + 1] - LEVELS[level])
                : Math.min(5, (total - LEVELS[level]) / 100);
        user.profile.put("totalPoints", String.valueOf(total)).put("monthPoints", String.valueOf(month))
                .put("allScore", String.valueOf(total)).put("useScore", String.valueOf(total))
                .put("rank", String.valueOf(higher + 1))
                .put("ration", (others <= 0 ? 100 : lower * 100 / others) + "%")
                .put("level", String.valueOf(level)).put("star", String.valueOf(star));
    }

    /** Serves an uploaded picture: GET /avatars/NAME. */
    public void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = mFiles.get(path.substring(path.lastIndexOf('/') + 1));
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, data.length);
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    private Member member(String customerId) {
        Member member = mMembers.get(customerId);
        if (member == null) {
            member = new Member();
            member.created = LocalDateTime.now(mClock).format(TIME);
            mMembers.put(customerId, member);
        }
        return member;
    }

    private static int total(Member member) {
        int total = 0;
        for (Entry entry : member.ledger) {
            total += entry.points;
        }
        return total;
    }

    /** The user of the request's token, or null; the id under idKey, when sent, must be theirs. */
    private UserService.User user(Request request, JSONObject info, String idKey) {
        UserService.User user = mUsers.byToken(request.token);
        String id = info == null ? "" : info.optString(idKey, "");
        return user != null && (id.isEmpty() || id.equals(user.profile.optString("customerId"))) ? user : null;
    }

    /** Number of days in a row, ending on day, the member checked in. */
    private static int streak(Member member, LocalDate day) {
        int days = 0;
        while (member.checkins.contains(day.minusDays(days).toString())) {
            days++;
        }
        return days;
    }

    void addPoints(UserService.User user, String source, int points) throws Exception {
        String id = user.profile.optString("customerId");
        member(id).ledger.add(new Entry(LocalDate.now(mClock).toString(), source, points));
    }

    private JSONObject scores(UserService.User user) throws Exception {
        refreshPoints(user);
        JSONObject scores = new JSONObject().put("baid", user.profile.optString("customerId"));
        for (String key : new String[] {"useScore", "allScore", "ration", "rank", "level", "star"}) {
            scores.put(key, user.profile.getString(key));
        }
        return scores;
    }

    private synchronized Reply checkin(Request request) throws Exception {
        UserService.User user = user(request, request.info, "customerId");
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        Member member = member(user.profile.optString("customerId"));
        LocalDate today = LocalDate.now(mClock);
        if (!member.checkins.add(today.toString())) {
            return Reply.error(ERR_CHECKED_IN);
        }
        int cicount = (streak(member, today) - 1) % 7 + 1;
        int score = CHECKIN_POINTS + (cicount == 7 ? WEEK_BONUS : 0);
        addPoints(user, "checkin", score);
        if (cicount == 7) {
            push(user.profile, "连续签到7天，另得" + WEEK_BONUS + "积分", "");
        }
        return Reply.ok(scores(user).put("cicount", String.valueOf(cicount)).put("score", String.valueOf(score)));
    }

    /** Gives the points of each task the profile now fulfils, once. */
    private void finishTasks(UserService.User user) throws Exception {
        JSONObject p = user.profile;
        JSONObject address = null;
        JSONArray addresses = p.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            address = addresses.getJSONObject(i);
            if (address.optBoolean("isDefault")) {
                break;
            }
        }
        boolean[] done = {
                filled(p, "superior", "trainer", "contact", "address"),
                filled(p, "headPic"),
                address != null && filled(p, "lastName", "gender", "birthday")
                        && filled(address, "provinceId", "cityId", "address1", "zip")};
        Member member = member(p.optString("customerId"));
        for (int i = 0; i < TASKS.length; i++) {
            if (done[i] && member.tasks.add(TASKS[i][0])) {
                addPoints(user, TASKS[i][0], Integer.parseInt(TASKS[i][2]));
                push(p, TASKS[i][1] + "，获得" + TASKS[i][2] + "积分", TASKS[i][0]);
            }
        }
    }

    private static boolean filled(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.optString(key, "").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private synchronized Reply todayTasks(Request request) throws Exception {
        UserService.User user = user(request, request.info, "customerId");
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        Member member = member(user.profile.optString("customerId"));
        LocalDate today = LocalDate.now(mClock);
        boolean checkedIn = member.checkins.contains(today.toString());
        int cicount = streak(member, checkedIn ? today : today.minusDays(1)) % 7;
        JSONArray items = new JSONArray().put(task("每日签到", checkedIn ? "2" : "1", CHECKIN_POINTS, ""));
        for (int i = 0; i < 2; i++) {
            items.put(task(TASKS[i][1], member.tasks.contains(TASKS[i][0]) ? "3" : "1",
                    Integer.parseInt(TASKS[i][2]), TASKS[i][0]));
        }
        items.put(task("查看我的积分", "1", 0, "ba_scores"));
        return Reply.ok(scores(user).put("cicount", String.valueOf(cicount)).put("items", items));
    }

    /** A task row of 289: type "1" to do, "2" not available (today's check-in done), "3" done. */
    private static JSONObject task(String title, String type, int points, String treecode) throws Exception {
        return new JSONObject().put("title", title).put("type", type)
                .put("icon", "assets://bizres/ba_task.png").put("invalidIcon", "assets://bizres/ba_task_off.png")
                .put("reward", points > 0 ? "+" + points + "积分" : "").put("treecode", treecode);
    }

    private synchronized Reply baProfile(Request request) throws Exception {
        UserService.User user = user(request, request.info, "baid");
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        JSONObject p = user.profile;
        JSONObject ba = scores(user);
        String name = p.optString("lastName", "");
        ba.put("name", name.isEmpty() ? p.optString("nickName") : name);
        copy(p, "headPic", ba, "avator");
        copy(p, "superior", ba, "supervisor");
        for (String key : new String[] {"superior", "trainer", "contact", "address", "city", "birthday"}) {
            copy(p, key, ba, key);
        }
        copy(p, "province", ba, "region");
        copy(p, "mobile", ba, "telephone");
        copy(p, "gender", ba, "sex");
        String created = member(p.optString("customerId")).created;
        ba.put("entry_time", created).put("created", created).put("roleCode", request.info.optString("roleCode"));
        return Reply.ok(ba);
    }

    private static void copy(JSONObject from, String fromKey, JSONObject to, String toKey) throws Exception {
        if (!from.optString(fromKey, "").isEmpty()) {
            to.put(toKey, from.getString(fromKey));
        }
    }

    private synchronized Reply saveProfile(Request request) throws Exception {
        JSONArray customers = request.info.optJSONArray("customer");
        JSONObject sent = customers == null || customers.optJSONObject(0) == null
                ? new JSONObject() : customers.optJSONObject(0);
        UserService.User user = user(request, sent, "customerId");
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String birthday = sent.optString("birthday", "");
        if (!birthday.isEmpty()) {
            try {
                // FC_2200 sends the date as it shows it (yyyy-MM-dd); it is kept as yyyyMMdd
                LocalDate day = LocalDate.parse(birthday.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
                if (day.isAfter(LocalDate.now(mClock))) {
                    return Reply.error(ERR_BIRTHDAY);
                }
                sent.put("birthday", day.format(DateTimeFormatter.BASIC_ISO_DATE));
            } catch (Exception e) {
                return Reply.error(ERR_BIRTHDAY);
            }
        }
        JSONArray addresses = sent.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            String zip = addresses.getJSONObject(i).optString("zip", "");
            if (!zip.isEmpty() && !zip.matches("\\d{6}")) {
                return Reply.error(ERR_ZIP);
            }
        }
        JSONObject p = user.profile;
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!SERVER_KEYS.contains(key)) {
                p.put(key, sent.get(key));
            }
        }
        for (String key : STUDENT_KEYS) {
            if (request.info.has(key)) {
                p.put(key, request.info.getString(key));
            }
        }
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            saveAddress(p, addresses.getJSONObject(i));
        }
        JSONArray children = sent.optJSONArray("customerBabyInfo");
        for (int i = 0; children != null && i < children.length(); i++) {
            saveChild(p, children.getJSONObject(i));
        }
        if (request.file != null) {
            p.put("headPic", storeFile(request.file, request.info.optString("uploadFile")));
        }
        finishTasks(user);
        refreshPoints(user);
        JSONObject customer = new JSONObject(p.toString()).put("headPic", p.optString("headPic"));
        return Reply.ok(new JSONObject().put("customer", new JSONArray().put(customer)));
    }

    /**
     * Updates the address with the sent addressId; one without an id updates the default address when it is
     * the default, else it is added. A new default clears the others' flag.
     */
    private void saveAddress(JSONObject profile, JSONObject sent) throws Exception {
        JSONArray addresses = profile.optJSONArray("addresses");
        if (addresses == null) {
            addresses = new JSONArray();
            profile.put("addresses", addresses);
        }
        String id = sent.optString("addressId", "");
        JSONObject target = null;
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            if (id.isEmpty() ? sent.optBoolean("isDefault") && address.optBoolean("isDefault")
                    : id.equals(address.optString("addressId"))) {
                target = address;
            }
        }
        if (target == null) {
            target = new JSONObject().put("addressId", "a" + mNextId++)
                    .put("customerId", profile.optString("customerId"));
            addresses.put(target);
        }
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("addressId") && !key.equals("customerId")) {
                target.put(key, sent.get(key));
            }
        }
        for (int i = 0; sent.optBoolean("isDefault") && i < addresses.length(); i++) {
            addresses.getJSONObject(i).put("isDefault", addresses.getJSONObject(i) == target);
        }
    }

    /** Updates the child with the sent itemId, or adds the child with a new one. */
    private void saveChild(JSONObject profile, JSONObject sent) throws Exception {
        JSONArray children = profile.optJSONArray("customerBabyInfo");
        if (children == null) {
            children = new JSONArray();
            profile.put("customerBabyInfo", children);
        }
        String id = sent.optString("itemId", "");
        JSONObject target = null;
        for (int i = 0; !id.isEmpty() && i < children.length(); i++) {
            if (id.equals(children.getJSONObject(i).optString("itemId"))) {
                target = children.getJSONObject(i);
            }
        }
        if (target == null) {
            target = new JSONObject().put("itemId", "c" + mNextId++);
            children.put(target);
        }
        for (String key : new String[] {"name", "birthday", "sex"}) {
            if (sent.has(key)) {
                target.put(key, sent.getString(key));
            }
        }
    }

    /** Keeps an uploaded picture and returns its address. */
    private String storeFile(byte[] data, String uploadName) {
        String ext = uploadName.matches(".*\\.[A-Za-z]{3,4}") ? uploadName.substring(uploadName.lastIndexOf('.')) : ".png";
        String name = UUID.randomUUID() + ext;
        mFiles.put(name, data);
        return mBase + "/avatars/" + name;
    }

    private synchronized Reply baPhoto(Request request) throws Exception {
        UserService.User user = user(request, request.info, "baid");
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        if (request.file == null) {
            return Reply.error(ERR_NO_PICTURE);
        }
        String url = storeFile(request.file, request.info.optString("uploadFile"));
        user.profile.put("headPic", url);
        finishTasks(user);
        return Reply.ok(new JSONObject().put("avator", url));
    }

    private synchronized Reply articles(Request request) throws Exception {
        String category = request.info.optString("mainCategory", "");
        JSONObject counts = new JSONObject();
        JSONArray items = new JSONArray();
        for (Map.Entry<String, List<String>> entry : mArticles.entrySet()) {
            counts.put(entry.getKey(), String.valueOf(entry.getValue().size()));
            for (String title : entry.getValue()) {
                if (category.isEmpty() || category.equals(entry.getKey())) {
                    items.put(new JSONObject().put("mainCategory", entry.getKey()).put("title", title));
                }
            }
        }
        return Reply.ok(new JSONObject().put("jmap", counts).put("items", items));
    }
}
