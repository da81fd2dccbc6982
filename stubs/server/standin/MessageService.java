/*
 * Part of the stand-in backend (see StandInServer): push messages, forms and questions. 370 pages the push messages
 * it holds per member (newest first, with their read flags; push adds one); 394 hands out the form templates it
 * holds; 430 checks a filled form (required items, the zip of its photos) and stores it, giving points the first
 * time; 379 lists the member's questions, the hot list (answered questions by likes) and one question's answer;
 * 442 takes a new question; 428 takes a like, once per member and target (a question: type "379"); 300 (the app's
 * sync) hands out the server actions queued for the member (501-503 notices, 507 reminders), each once.
 * Requests name the member by its token; the user names and ids they also carry are not used.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class MessageService {

    public static final int ERR_NO_QUESTION = 103790;
    public static final int ERR_NO_FORM = 103940;
    /** A required item of the form has no answer; the reply's "msg" names it. */
    public static final int ERR_REQUIRED = 43001;
    /** The form has a photo item but the upload holds no zip of photos. */
    public static final int ERR_BAD_PHOTO = 43002;
    public static final int ERR_EMPTY_QUESTION = 104420;
    /** 428: no such target, already liked, no member. */
    public static final int ERR_VOTE_FAILED = 42801;
    public static final int ERR_VOTE_ONCE = 42803;
    public static final int ERR_VOTE_DENIED = 42804;
    static final int MSG_PAGE_SIZE = 10;
    static final int FORM_POINTS = 10;
    static final int RELATES = 5;

    /** One filled form as the app uploaded it, with the photos of its zip by file name. */
    public static class Submission {
        public final String customerId;
        public final JSONObject form;
        public final Map<String, byte[]> photos;

        Submission(String customerId, JSONObject form, Map<String, byte[]> photos) {
            this.customerId = customerId;
            this.form = form;
            this.photos = photos;
        }
    }

    /** mobile -> push messages (Item370PushMsg keys), newest first. */
    public final Map<String, List<JSONObject>> mMessages = new HashMap<String, List<JSONObject>>();
    /** mobile -> server actions waiting for the member's next sync, oldest first. */
    public final Map<String, List<JSONObject>> mActions = new HashMap<String, List<JSONObject>>();
    /** acvtcode -> form template. */
    public final Map<String, JSONObject> mForms = new LinkedHashMap<String, JSONObject>();
    public final List<Submission> mSubmissions = new ArrayList<Submission>();
    /** Questions (Item379 keys, plus "asker", "answerCreated", "cityCode", "cityName"), oldest first. */
    public final List<JSONObject> mQuestions = new ArrayList<JSONObject>();
    /** "type:id" -> the customer ids that liked it. */
    private final Map<String, Set<String>> mLikes = new HashMap<String, Set<String>>();
    private StandInServer mServer;
    private int mNextId = 1;

    public MessageService() {
        try {
            JSONArray params = new JSONArray();
            params.put(new JSONObject().put("itemkey", "name").put("itemname", "您的称呼").put("itemtype", "edit")
                    .put("itemdatatype", "text").put("itemvaluelen", 20).put("required", "1"));
            params.put(new JSONObject().put("itemkey", "visit").put("itemname", "您多久到店一次？").put("itemtype", "radio")
                    .put("itemoptions", new JSONArray().put(option("week", "每周")).put(option("month", "每月"))
                            .put(option("seldom", "很少"))));
            params.put(new JSONObject().put("itemkey", "score").put("itemname", "您对服务的评分").put("itemtype", "rating")
                    .put("itemvaluelen", 5));
            params.put(new JSONObject().put("itemkey", "receipt").put("itemname", "购物小票").put("itemtype", "photo")
                    .put("itemvalue", "2").put("itemvaluelen", 3));
            mForms.put("F001", new JSONObject().put("acvtcode", "F001").put("acvtmode", 1).put("acvtname", "会员满意度调查")
                    .put("params", params));
            ask(null, "如何修改登录密码？", "忘记了原密码怎么办？");
            answer("1", "在“我的-修改密码”中输入原密码和新密码即可；忘记原密码时，在登录页点“忘记密码”用短信验证码重设。");
            ask(null, "积分有效期是多久？", "会员积分会过期吗？");
            answer("2", "积分自获得之日起两年内有效，到期未用自动清零。");
            ask(null, "怎样知道我的提问有没有回答？", "");
            answer("3", "在“我的提问”中，已回答的问题标有“已回答”，点开即可查看回答。");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register(StandInServer server) {
        mServer = server;
        server.on(370, this::messages);
        server.on(394, this::template);
        server.on(430, this::submit);
        server.on(379, this::questions);
        server.on(442, this::newQuestion);
        server.on(428, this::like);
        server.on(300, this::actions);
    }

    private static JSONObject option(String key, String name) throws Exception {
        return new JSONObject().put("itemkey", key).put("itemname", name);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Sends mobile a push message (unread, a system notice) that opens treedCode; returns it. */
    public synchronized JSONObject push(String mobile, String message, String treedCode) throws Exception {
        JSONObject msg = new JSONObject().put("msgid", String.valueOf(mNextId++)).put("message", message)
                .put("alertTime", now()).put("msgSubType", 1).put("pagetype", "").put("treedCode", treedCode)
                .put("readed", 0);
        if (!mMessages.containsKey(mobile)) {
            mMessages.put(mobile, new ArrayList<JSONObject>());
        }
        mMessages.get(mobile).add(0, msg);
        return msg;
    }

    /**
     * Queues a server action for mobile's next sync: {type, actionId, hashcode, msg, page, pagetype, extras}
     * (ActionItemModel's fields).
     */
    public synchronized void queueAction(String mobile, JSONObject action) {
        if (!mActions.containsKey(mobile)) {
            mActions.put(mobile, new ArrayList<JSONObject>());
        }
        mActions.get(mobile).add(action);
    }

    /** Adds a question from customerId (null: one the server holds itself); returns it. */
    public synchronized JSONObject ask(String customerId, String title, String detail) throws Exception {
        JSONObject question = new JSONObject().put("itemId", String.valueOf(mQuestions.size() + 1)).put("title", title)
                .put("content", detail).put("created", now()).put("asker", customerId == null ? "" : customerId);
        mQuestions.add(question);
        return question;
    }

    /** Answers the question itemId, as the staff do; false when there is no such question. */
    public synchronized boolean answer(String itemId, String text) throws Exception {
        JSONObject question = question(itemId);
        if (question == null) {
            return false;
        }
        question.put("answer", text).put("answerCreated", now());
        return true;
    }

    private JSONObject question(String itemId) {
        for (JSONObject question : mQuestions) {
            if (question.optString("itemId").equals(itemId)) {
                return question;
            }
        }
        return null;
    }

    /** 300: the member's queued actions, oldest first; once answered they are no longer queued. */
    private synchronized Reply actions(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        List<JSONObject> queued = mActions.remove(user.profile.optString("mobile"));
        return Reply.ok(new JSONObject().put("actions", new JSONArray(queued == null ? new ArrayList<JSONObject>() : queued)));
    }

    private synchronized Reply messages(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        List<JSONObject> all = mMessages.get(user.profile.optString("mobile"));
        if (all == null) {
            all = new ArrayList<JSONObject>();
        }
        int pages = (all.size() + MSG_PAGE_SIZE - 1) / MSG_PAGE_SIZE;
        int page = Math.max(1, request.info.optInt("curpage", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * MSG_PAGE_SIZE; i < Math.min(all.size(), page * MSG_PAGE_SIZE); i++) {
            items.put(all.get(i));
        }
        JSONObject reply = new JSONObject().put("curpage", page).put("totalpage", pages).put("totalcount", all.size());
        reply.put("msgid", all.isEmpty() ? "" : all.get(0).getString("msgid"));
        return Reply.ok(reply.put("items", items));
    }

    private synchronized Reply template(Request request) {
        JSONObject form = mForms.get(request.info.optString("acvtcode"));
        return form == null ? Reply.error(ERR_NO_FORM) : Reply.ok(form);
    }

    private static Reply refuse(int error, String msg) throws Exception {
        return new Reply(error, new JSONObject().put("msg", msg).toString(), null);
    }

    private synchronized Reply submit(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String code = request.info.optString("acvtcode");
        JSONObject form = mForms.get(code);
        if (form == null) {
            return Reply.error(ERR_NO_FORM);
        }
        Map<String, JSONObject> answers = new HashMap<String, JSONObject>();
        JSONArray data = request.info.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            answers.put(data.getJSONObject(i).optString("itemkey"), data.getJSONObject(i));
        }
        JSONArray params = form.getJSONArray("params");
        for (int i = 0; i < params.length(); i++) {
            JSONObject item = params.getJSONObject(i);
            if ("1".equals(item.optString("required")) && !answers.containsKey(item.getString("itemkey"))) {
                return refuse(ERR_REQUIRED, "请填写：" + item.getString("itemname"));
            }
        }
        Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
        if (request.file != null) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.file));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = zip.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                photos.put(entry.getName(), out.toByteArray());
            }
        }
        for (JSONObject answer : answers.values()) {
            if ("photo".equals(answer.optString("itemtype")) && photos.isEmpty()) {
                return refuse(ERR_BAD_PHOTO, "照片无法读取，请重新上传");
            }
        }
        String customerId = user.profile.optString("customerId");
        boolean first = true;
        for (Submission done : mSubmissions) {
            first &= !(done.customerId.equals(customerId) && done.form.optString("acvtcode").equals(code));
        }
        mSubmissions.add(new Submission(customerId, request.info, photos));
        int points = user.profile.optInt("totalPoints") + (first ? FORM_POINTS : 0);
        user.profile.put("totalPoints", points);
        String msg = first ? "提交成功，获得" + FORM_POINTS + "积分" : "提交成功";
        return Reply.ok(new JSONObject().put("msg", msg).put("useScore", points).put("allScore", points));
    }

    private int likes(JSONObject question) {
        Set<String> likes = mLikes.get("379:" + question.optString("itemId"));
        return likes == null ? 0 : likes.size();
    }

    private JSONObject item(JSONObject question) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[] {"itemId", "title", "content", "answer", "created"}) {
            item.put(key, question.optString(key));
        }
        return item.put("like", likes(question) == 0 ? "" : String.valueOf(likes(question)));
    }

    /** Answered questions, most liked first. */
    private List<JSONObject> hot() {
        List<JSONObject> hot = new ArrayList<JSONObject>();
        for (JSONObject question : mQuestions) {
            if (question.has("answer")) {
                hot.add(question);
            }
        }
        Collections.sort(hot, (a, b) -> Integer.compare(likes(b), likes(a)));
        return hot;
    }

    private synchronized Reply questions(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String op = request.info.optString("op");
        if ("answer".equals(op)) {
            JSONObject question = question(request.info.optString("itemId"));
            if (question == null) {
                return Reply.error(ERR_NO_QUESTION);
            }
            JSONArray answers = new JSONArray();
            if (question.has("answer")) {
                answers.put(new JSONObject().put("answer", question.getString("answer"))
                        .put("answerCreated", question.getString("answerCreated")));
            }
            JSONArray relates = new JSONArray();
            for (JSONObject other : hot()) {
                if (other != question && relates.length() < RELATES) {
                    relates.put(item(other));
                }
            }
            return Reply.ok(new JSONObject().put("title", question.getString("title"))
                    .put("content", question.getString("content")).put("created", question.getString("created"))
                    .put("answers", answers).put("relates", relates));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        if ("mine".equals(op)) {
            for (JSONObject question : mQuestions) {
                if (question.getString("asker").equals(user.profile.optString("customerId"))) {
                    list.add(0, question);
                }
            }
        } else {
            list = hot();
        }
        JSONArray items = new JSONArray();
        for (JSONObject question : list) {
            items.put(item(question));
        }
        return Reply.ok(new JSONObject().put("items", items));
    }

    private synchronized Reply newQuestion(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(UserService.ERR_TOKEN);
        }
        String title = request.info.optString("title").trim();
        String detail = request.info.optString("detail").trim();
        if (title.isEmpty() || detail.isEmpty()) {
            return Reply.error(ERR_EMPTY_QUESTION);
        }
        JSONObject question = ask(user.profile.optString("customerId"), title, detail);
        if (request.info.has("cityCode")) {
            question.put("cityCode", request.info.getString("cityCode")).put("cityName", request.info.optString("cityName"));
        }
        return Reply.ok(new JSONObject().put("itemId", question.getString("itemId")));
    }

    private synchronized Reply like(Request request) throws Exception {
        UserService.User user = mServer.mUsers.byToken(request.token);
        if (user == null) {
            return Reply.error(ERR_VOTE_DENIED);
        }
        String type = request.info.optString("type");
        String id = request.info.optString("id");
        if (id.isEmpty() || ("379".equals(type) && question(id) == null)) {
            return Reply.error(ERR_VOTE_FAILED);
        }
        String key = type + ":" + id;
        if (!mLikes.containsKey(key)) {
            mLikes.put(key, new HashSet<String>());
        }
        if (!mLikes.get(key).add(user.profile.optString("customerId"))) {
            return Reply.error(ERR_VOTE_ONCE);
        }
        return Reply.ok(new JSONObject().put("count", mLikes.get(key).size()));
    }
}
