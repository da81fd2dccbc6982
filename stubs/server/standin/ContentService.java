/*
 * Part of the stand-in backend (see StandInServer): content. It holds articles (187) with their votes, comments,
 * collections and shares per user (426, 191, 425), promotion codes and the coupons users claimed with them
 * (198, 197), the download list of the content centre (302) and the files it serves over HTTP under /files/
 * (made here at start: a text, a video, a course ware and a web pack, a poster, and each article's page), the app
 * releases (301), the challenge round per user (481), the questionnaire entry (205) and the activities a member
 * may save to the calendar (376).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class ContentService {

    /** A vote, comment, collection or share on an article or content the server does not hold. */
    public static final int ERR_NO_TARGET = 104260;
    /** A comment without text. */
    public static final int ERR_NO_COMMENT = 104261;
    /** 198/197: no promotion with that code or tree code. */
    public static final int ERR_NO_PROMOTION = 101980;
    /** 197: the user already claimed that promotion. */
    public static final int ERR_PROMOTION_CLAIMED = 101970;
    /** 481: an operation the challenge does not know. */
    public static final int ERR_CHALLENGE_OP = 104810;
    /** 376: no activity with that code. */
    public static final int ERR_NO_ACTIVITY = 103760;

    static final int PAGE_SIZE = 20;
    /** The node the questionnaire entry (205) leads to. */
    static final String QUESTIONNAIRE_TREECODE = "mine_form";
    private static final String APP_PACKAGE = "cyridex.net.zenvotro.wincrm";
    private static final String VOTE = "1";
    private static final String COMMENT = "0";
    private static final String COLLECT = "2";

    private StandInServer mServer;
    /** Articles, newest first: id, article_type, title, time, summury, content, username, formLabel, browse_count. */
    public final List<JSONObject> mArticles = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Content ids of the download list, which comments and shares may name too. */
    private final Set<String> mContentIds = new HashSet<String>();
    /** "targettype:targetid" -> vote type -> user ids, in the order they came. */
    private final Map<String, Map<String, Set<String>>> mReactions = new ConcurrentHashMap<String, Map<String, Set<String>>>();
    /** "targettype:targetid" -> comments {userid, name, header, time, content}, oldest first. */
    private final Map<String, List<JSONObject>> mComments = new ConcurrentHashMap<String, List<JSONObject>>();
    /** Recorded shares {userid, targetid, targettype, share_src, time}. */
    public final List<JSONObject> mShares = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Promotions {code, treeCode, name}. */
    public final List<JSONObject> mPromotions = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Coupons claimed with 197 {customerId, code, name, baid}. */
    public final List<JSONObject> mClaimed = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The download list of 302, without the server address in "url" (added per reply). */
    private final List<JSONObject> mDownloads = new ArrayList<JSONObject>();
    /** Files served under /files/, by name. */
    public final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    /** App releases {packageName, version, tips, file}. */
    public final List<JSONObject> mReleases = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Challenge round per customer id; 1 for a customer not in it. */
    public final Map<String, Integer> mRounds = new ConcurrentHashMap<String, Integer>();
    /** Activities by code {acvtCode, acvtTheme, acvtContent, acvtSite, acvtStartDate, acvtEndDate (yyyyMMddHHmmss),
     * acvtAlertBefore (minutes)}. */
    public final Map<String, JSONObject> mActivities = new ConcurrentHashMap<String, JSONObject>();

    public ContentService() {
        try {
            String[][] types = {{"1", "资讯", "25"}, {"2", "魅力课堂", "23"}, {"3", "健康加油站", "21"},
                    {"4", "时尚分享", "3"}, {"5", "潮流日志", "3"}};
            long day = 24L * 3600 * 1000;
            long now = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int id = 1;
            for (String[] type : types) {
                for (int i = 1; i <= Integer.parseInt(type[2]); i++, id++) {
                    JSONObject article = new JSONObject();
                    article.put("id", "a" + id).put("article_type", type[0]);
                    article.put("title", type[1] + "第" + i + "期");
                    article.put("time", format.format(new Date(now - i * day)));
                    article.put("summury", type[1] + "第" + i + "期的内容简介");
                    article.put("content", type[1] + "第" + i + "期：本期为您介绍会员专享的新品与活动。");
                    article.put("username", "编辑部").put("formLabel", type[1]).put("browse_count", String.valueOf(i * 10));
                    mArticles.add(article);
                }
            }
            addFile("manual.txt", "会员手册\n一、积分规则\n二、会员权益\n".getBytes(StandardCharsets.UTF_8));
            addFile("intro.mp4", mp4Header());
            addFile("product.zpt", zip("index.html", page("产品课件", "第一课：认识新品"),
                    "courseware.json", "{\"title\":\"产品课件\"}"));
            addFile("event.zip", zip("index.html", page("活动专题", "本月会员活动一览")));
            addFile("poster.png", png(new Color(0x1E, 0x88, 0xE5)));
            addFile("cover.png", png(new Color(0x43, 0xA0, 0x47)));
            addDownload("c1", "会员手册", "积分规则与会员权益", "manual.txt", 0, "doc");
            addDownload("c2", "新品介绍视频", "一分钟了解新品", "intro.mp4", 0, "video");
            addDownload("c3", "产品课件", "新品培训课件", "product.zpt", 11, "course");
            addDownload("c4", "活动专题页", "本月会员活动", "event.zip", 12, "web");
            addDownload("c5", "新品海报", "新品上市海报", "poster.png", 0, "image");
            addFile("wincrm-1.0.apk", "wincrm 1.0".getBytes(StandardCharsets.UTF_8));
            mReleases.add(new JSONObject().put("packageName", APP_PACKAGE).put("version", "1.0")
                    .put("tips", "当前版本").put("file", "wincrm-1.0.apk"));
            mPromotions.add(new JSONObject().put("code", "PROMO100").put("treeCode", "promo_100").put("name", "满100减10元"));
            mPromotions.add(new JSONObject().put("code", "PROMO90").put("treeCode", "promo_90").put("name", "九折券"));
            String acvtDay = new SimpleDateFormat("yyyyMMdd").format(new Date(now + 7 * day));
            mActivities.put("ACVT001", new JSONObject().put("acvtCode", "ACVT001").put("acvtTheme", "新品发布会")
                    .put("acvtContent", "新品首发，会员到场有礼").put("acvtSite", "会员中心一楼")
                    .put("acvtStartDate", acvtDay + "140000").put("acvtEndDate", acvtDay + "160000")
                    .put("acvtAlertBefore", 60));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register(StandInServer server) {
        mServer = server;
        server.on(187, this::articles);
        server.on(191, this::reactions);
        server.on(197, this::claimPromotion);
        server.on(198, this::checkPromotion);
        server.on(205, this::questionnaire);
        server.on(301, this::releases);
        server.on(302, this::downloads);
        server.on(376, this::activity);
        server.on(425, this::share);
        server.on(426, this::react);
        server.on(481, this::challenge);
    }

    /** Serves the files under /files/NAME, from a byte offset when asked with "Range: bytes=N-". */
    public void files(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/files/", "");
        byte[] data = mFiles.get(name);
        if (data == null && name.matches("article_a\\d+\\.html")) {
            JSONObject article = article(name.substring("article_".length(), name.length() - ".html".length()));
            data = article == null ? null : page(article.optString("title"), article.optString("content"));
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        int length = data.length - from;
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        if (length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data, from, length);
            os.close();
        }
        ex.close();
    }

    private String fileUrl(String name) {
        return mServer.base() + "/files/" + name;
    }

    private String customerId(Request request) {
        UserService.User user = mServer.mUsers.byToken(request.token);
        return user == null ? null : user.profile.optString("customerId");
    }

    private JSONObject article(String id) {
        synchronized (mArticles) {
            for (JSONObject article : mArticles) {
                if (article.optString("id").equals(id)) {
                    return article;
                }
            }
        }
        return null;
    }

    private boolean isTarget(String targetType, String targetId) {
        synchronized (mContentIds) {
            return "0".equals(targetType) && (article(targetId) != null || mContentIds.contains(targetId));
        }
    }

    private Set<String> reactions(String key, String voteType) {
        Map<String, Set<String>> byType = mReactions.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Set<String>>());
        return byType.computeIfAbsent(voteType, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    private List<JSONObject> comments(String key) {
        return mComments.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** A page of the articles of a type (all types when none), newest first, as the user sees them. */
    private Reply articles(Request request) throws Exception {
        String type = request.info.optString("article_type");
        String word = request.info.optString("wd");
        String user = customerId(request);
        if (user == null) {
            user = request.info.optString("userid");
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (mArticles) {
            for (JSONObject article : mArticles) {
                if ((type.isEmpty() || type.equals(article.optString("article_type")))
                        && (word.isEmpty() || article.optString("title").contains(word))) {
                    found.add(article);
                }
            }
        }
        int page = Math.max(1, request.info.optInt("page", 1));
        int size = request.info.optInt("pagesize", PAGE_SIZE);
        size = size <= 0 ? PAGE_SIZE : size;
        JSONArray articles = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            articles.put(view(found.get(i), user));
        }
        return Reply.ok(new JSONObject().put("count", String.valueOf(found.size())).put("articles", articles));
    }

    private JSONObject view(JSONObject article, String user) throws Exception {
        JSONObject view = new JSONObject(article.toString());
        String key = "0:" + article.optString("id");
        Set<String> votes = reactions(key, VOTE);
        Set<String> collects = reactions(key, COLLECT);
        List<JSONObject> comments = comments(key);
        view.put("small_icon", fileUrl("cover.png")).put("large_icon", fileUrl("cover.png"));
        view.put("url", fileUrl("article_" + article.optString("id") + ".html"));
        view.put("share_link", view.getString("url"));
        view.put("vote_count", String.valueOf(votes.size())).put("is_voted", votes.contains(user) ? "1" : "0");
        view.put("sc_count", String.valueOf(collects.size())).put("is_collection", collects.contains(user) ? "1" : "0");
        JSONArray headers = new JSONArray();
        synchronized (votes) {
            for (String ignored : votes) {
                headers.put("");
            }
        }
        view.put("voter_header_list", headers);
        JSONArray firstPage = new JSONArray();
        synchronized (comments) {
            for (int i = comments.size() - 1; i >= 0 && firstPage.length() < 3; i--) {
                firstPage.put(comment(comments.get(i)));
            }
        }
        view.put("comment", new JSONObject().put("count", String.valueOf(comments.size())).put("comment_first_page", firstPage));
        return view;
    }

    private static JSONObject comment(JSONObject stored) throws Exception {
        return new JSONObject().put("name", stored.optString("name")).put("header", stored.optString("header"))
                .put("time", stored.optString("time")).put("content", stored.optString("content"));
    }

    /** A vote ("1"), comment ("0") or collection ("2") of the logged-in user on an article or content. */
    private Reply react(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String targetType = request.info.optString("targettype");
        String targetId = request.info.optString("targetid");
        if (!isTarget(targetType, targetId)) {
            return Reply.error(ERR_NO_TARGET);
        }
        String key = targetType + ":" + targetId;
        String customerId = user.profile.optString("customerId");
        String voteType = request.info.optString("votetype");
        if (COMMENT.equals(voteType)) {
            String text = request.info.optString("comment").trim();
            if (text.isEmpty()) {
                return Reply.error(ERR_NO_COMMENT);
            }
            comments(key).add(new JSONObject().put("userid", customerId)
                    .put("name", user.profile.optString("nickName", customerId)).put("header", user.profile.optString("headpic"))
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("content", text));
        } else if (!reactions(key, voteType).add(customerId) && VOTE.equals(voteType)) {
            return Reply.error(MessageService.ERR_VOTE_ONCE);
        }
        return Reply.ok(new JSONObject());
    }

    /** The comments ("0") or the users who voted ("1") or collected ("2"), page by page, newest first. */
    private Reply reactions(Request request) throws Exception {
        String key = request.info.optString("targettype") + ":" + request.info.optString("targetid");
        String voteType = request.info.optString("votetype");
        List<JSONObject> all = new ArrayList<JSONObject>();
        if (COMMENT.equals(voteType)) {
            List<JSONObject> comments = comments(key);
            synchronized (comments) {
                for (JSONObject stored : comments) {
                    all.add(0, comment(stored));
                }
            }
        } else {
            Set<String> users = reactions(key, voteType);
            synchronized (users) {
                for (String customerId : users) {
                    all.add(0, new JSONObject().put("name", customerId).put("header", ""));
                }
            }
        }
        int page = Math.max(1, request.info.optInt("page", 1));
        int size = request.info.optInt("pagesize", PAGE_SIZE);
        size = size <= 0 ? PAGE_SIZE : size;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.put(all.get(i));
        }
        return Reply.ok(new JSONObject().put("count", all.size()).put("list", list));
    }

    private Reply share(Request request) throws Exception {
        String customerId = customerId(request);
        if (customerId == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        if (!isTarget(request.info.optString("targettype"), request.info.optString("targetid"))) {
            return Reply.error(ERR_NO_TARGET);
        }
        mShares.add(new JSONObject().put("userid", customerId).put("targetid", request.info.optString("targetid"))
                .put("targettype", request.info.optString("targettype")).put("share_src", request.info.optString("share_src"))
                .put("time", System.currentTimeMillis()));
        return Reply.ok(new JSONObject());
    }

    private JSONObject promotion(String key, String value) {
        synchronized (mPromotions) {
            for (JSONObject promotion : mPromotions) {
                if (promotion.optString(key).equals(value)) {
                    return promotion;
                }
            }
        }
        return null;
    }

    private boolean claimed(String customerId, String code) {
        synchronized (mClaimed) {
            for (JSONObject coupon : mClaimed) {
                if (coupon.optString("customerId").equals(customerId) && coupon.optString("code").equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** {"type":"1"} when the code can still be claimed by the customer, "0" when the coupon was sent before. */
    private Reply checkPromotion(Request request) throws Exception {
        JSONObject promotion = promotion("code", request.info.optString("code"));
        if (promotion == null) {
            return Reply.error(ERR_NO_PROMOTION);
        }
        boolean sent = claimed(request.info.optString("customerId"), promotion.getString("code"));
        return Reply.ok(new JSONObject().put("type", sent ? "0" : "1"));
    }

    private Reply claimPromotion(Request request) throws Exception {
        JSONObject promotion = promotion("treeCode", request.info.optString("treeCode"));
        if (promotion == null) {
            return Reply.error(ERR_NO_PROMOTION);
        }
        String customerId = request.info.optString("customerId");
        synchronized (mClaimed) {
            if (claimed(customerId, promotion.getString("code"))) {
                return Reply.error(ERR_PROMOTION_CLAIMED);
            }
            mClaimed.add(new JSONObject().put("customerId", customerId).put("code", promotion.getString("code"))
                    .put("name", promotion.getString("name")).put("baid", request.info.optString("baid")));
        }
        return Reply.ok(new JSONObject());
    }

    private Reply questionnaire(Request request) throws Exception {
        if (customerId(request) == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        return Reply.ok(new JSONObject().put("treeCode", QUESTIONNAIRE_TREECODE));
    }

    /** 301: the newest release of each package. */
    private Reply releases(Request request) throws Exception {
        Map<String, JSONObject> newest = new java.util.LinkedHashMap<String, JSONObject>();
        synchronized (mReleases) {
            for (JSONObject release : mReleases) {
                JSONObject known = newest.get(release.getString("packageName"));
                if (known == null || compareVersions(release.getString("version"), known.getString("version")) > 0) {
                    newest.put(release.getString("packageName"), release);
                }
            }
        }
        JSONArray apks = new JSONArray();
        for (JSONObject release : newest.values()) {
            apks.put(new JSONObject().put("packageName", release.getString("packageName"))
                    .put("version", release.getString("version")).put("tips", release.optString("tips"))
                    .put("url", fileUrl(release.getString("file"))));
        }
        return Reply.ok(new JSONObject().put("apks", apks));
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private Reply downloads(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : mDownloads) {
            list.put(new JSONObject(item.toString()).put("url", fileUrl(item.getString("url"))));
        }
        return Reply.ok(new JSONObject().put("list", list));
    }

    private Reply challenge(Request request) throws Exception {
        String customerId = customerId(request);
        if (customerId == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        if (!"getRound".equals(request.info.optString("op"))) {
            return Reply.error(ERR_CHALLENGE_OP);
        }
        return Reply.ok(new JSONObject().put("round", mRounds.getOrDefault(customerId, 1)));
    }

    private Reply activity(Request request) throws Exception {
        JSONObject acvt = mActivities.get(request.info.optString("acvtCode"));
        if (acvt == null) {
            return Reply.error(ERR_NO_ACTIVITY);
        }
        return Reply.ok(new JSONObject().put("items", new JSONArray().put(acvt)));
    }

    private void addFile(String name, byte[] data) {
        mFiles.put(name, data);
    }

    private void addDownload(String id, String info, String desc, String file, int type, String tags) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest(mFiles.get(file))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        mDownloads.add(new JSONObject().put("id", id).put("category", "content").put("type", type).put("url", file)
                .put("md5", hex.toString()).put("info", info).put("desc", desc).put("version", 1).put("tags", tags));
        mContentIds.add(id);
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A zip of the given entries (name, then text or bytes). */
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object data = entries[i + 1];
                zip.write(data instanceof byte[] ? (byte[]) data : data.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A small picture of one colour. */
    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The start of an MP4 file (its "ftyp" box); a placeholder that players recognise as MP4. */
    private static byte[] mp4Header() {
        byte[] brand = "ftypisom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII);
        byte[] box = new byte[4 + brand.length];
        box[3] = (byte) box.length;
        System.arraycopy(brand, 0, box, 4, brand.length);
        return box;
    }
}
