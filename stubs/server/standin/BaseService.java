/*
 * Part of the stand-in backend (see StandInServer): the base library's protocols. 399 hands out the
 * error-code table it holds, 396 the cities, 387 the votes of a content, page by page; 432 and 433 store the
 * statistics and error reports the app uploads.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class BaseService {

    /** A content id the server does not know. */
    public static final int ERR_NO_CONTENT = 103870;
    /** An upload without events. */
    public static final int ERR_NO_EVENTS = 104330;
    static final int VOTE_PAGE_SIZE = 10;

    private static final String ERROR_CODES_UPDATED = "2026-12-01 00:00:00";
    private final Map<Integer, String> mErrorCodes = new LinkedHashMap<Integer, String>();
    /** id, name, parent id ("" for a province). */
    private final String[][] mCities = {
            {"11", "北京市", ""}, {"1101", "北京市", "11"}, {"110105", "朝阳区", "1101"}, {"110108", "海淀区", "1101"},
            {"31", "上海市", ""}, {"3101", "上海市", "31"}, {"310104", "徐汇区", "3101"}, {"310115", "浦东新区", "3101"},
            {"44", "广东省", ""}, {"4401", "广州市", "44"}, {"440106", "天河区", "4401"}, {"4403", "深圳市", "44"},
            {"440305", "南山区", "4403"}, {"32", "江苏省", ""}, {"3201", "南京市", "32"}, {"320102", "玄武区", "3201"}};
    private final String[] mHotCities = {"1101", "3101", "4401", "4403"};
    /** content id -> vote type -> count. */
    private final Map<String, Map<String, Integer>> mVotes = new LinkedHashMap<String, Map<String, Integer>>();
    /** Uploaded statistics (433) and error reports (432), each item with the device fields of its upload. */
    public final List<JSONObject> mStatEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> mErrorReports = Collections.synchronizedList(new ArrayList<JSONObject>());

    public BaseService() {
        mErrorCodes.put(0, "成功");
        mErrorCodes.put(-1, "网络连接失败，请检查网络");
        mErrorCodes.put(1, "服务器返回的数据类型不符");
        mErrorCodes.put(UserService.ERR_WRONG_PASSWORD, "验证码或密码错误");
        mErrorCodes.put(UserService.ERR_NO_ACCOUNT, "账号不存在");
        mErrorCodes.put(UserService.ERR_REGISTERED, "该手机号已注册");
        mErrorCodes.put(UserService.ERR_CODE_EXPIRED, "验证码已过期，请重新获取");
        mErrorCodes.put(102106, "账号已被锁定，请联系客服");
        mErrorCodes.put(102112, "密码过于简单，建议修改");
        mErrorCodes.put(UserService.ERR_TOKEN, "登录已失效，请重新登录");
        mErrorCodes.put(UserService.ERR_OLD_PASSWORD, "原密码不正确");
        mErrorCodes.put(UserService.ERR_PASSWORD_RULE, "新密码须为6-20位字母和数字");
        mErrorCodes.put(ERR_NO_CONTENT, "内容不存在");
        mErrorCodes.put(ResourceService.ERR_NO_NODE, "页面不存在");
        mErrorCodes.put(MemberService.ERR_CHECKED_IN, "今天已经签到过了，明天再来吧");
        mErrorCodes.put(MemberService.ERR_BIRTHDAY, "生日格式不对或晚于今天");
        mErrorCodes.put(MemberService.ERR_ZIP, "邮编应为6位数字");
        mErrorCodes.put(MemberService.ERR_NO_PICTURE, "没有收到头像图片");
        mErrorCodes.put(MallService.ERR_BAD_REQUEST, "请求参数不正确");
        mErrorCodes.put(MallService.ERR_NO_PRODUCT, "商品不存在");
        mErrorCodes.put(MallService.ERR_BAD_AMOUNT, "商品数量不正确");
        mErrorCodes.put(MallService.ERR_EMPTY_CART, "购物车是空的");
        mErrorCodes.put(MallService.ERR_NO_ADDRESS, "请先添加收货地址");
        mErrorCodes.put(MallService.ERR_NO_ADDRESS_ID, "收货地址不存在");
        mErrorCodes.put(MessageService.ERR_NO_QUESTION, "问题不存在");
        mErrorCodes.put(MessageService.ERR_NO_FORM, "问卷不存在");
        mErrorCodes.put(MessageService.ERR_REQUIRED, "请填写必填项");
        mErrorCodes.put(MessageService.ERR_BAD_PHOTO, "照片无法读取，请重新上传");
        mErrorCodes.put(MessageService.ERR_EMPTY_QUESTION, "请填写问题和描述");
        mErrorCodes.put(MessageService.ERR_VOTE_FAILED, "操作失败");
        mErrorCodes.put(MessageService.ERR_VOTE_ONCE, "每人只能投一次");
        mErrorCodes.put(MessageService.ERR_VOTE_DENIED, "请先登录");
        mErrorCodes.put(ContentService.ERR_NO_TARGET, "内容不存在");
        mErrorCodes.put(ContentService.ERR_NO_COMMENT, "评论内容不能为空");
        mErrorCodes.put(ContentService.ERR_NO_PROMOTION, "促销码无效");
        mErrorCodes.put(ContentService.ERR_PROMOTION_CLAIMED, "您已领取过该优惠");
        mErrorCodes.put(ContentService.ERR_CHALLENGE_OP, "不支持的操作");
        mErrorCodes.put(ContentService.ERR_NO_ACTIVITY, "活动不存在");
        mErrorCodes.put(WebService.ERR_NO_TASK, "任务不存在");
        mErrorCodes.put(WebService.ERR_NO_COUPON, "优惠券不存在");
        mErrorCodes.put(WebService.ERR_SHAKE_CLOSED, "不在活动时间内");
        mErrorCodes.put(WebService.ERR_SHAKE_WON, "您已经摇到过优惠券了");
        mErrorCodes.put(WebService.ERR_SHAKE_EMPTY, "优惠券已被领完");
        mErrorCodes.put(ScanService.ERR_SCAN_REPEATED, "该码已经扫过了");
        mErrorCodes.put(ScanService.ERR_NO_PRODUCT, "没有找到该商品");
        mErrorCodes.put(ERR_NO_EVENTS, "没有要上传的记录");
        Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
        for (int i = 1; i <= 12; i++) {
            votes.put("option" + i, i);
        }
        mVotes.put("1001", votes);
    }

    void register(StandInServer server) {
        server.on(399, this::dataSource);
        server.on(396, this::cities);
        server.on(387, this::votes);
        server.on(432, request -> store(request, mErrorReports));
        server.on(433, request -> store(request, mStatEvents));
    }

    /** The server's error-code table; a client already holding this version gets no list. */
    private Reply dataSource(Request request) throws Exception {
        JSONObject reply = new JSONObject();
        String datasrc = request.info.optString("datasrc");
        reply.put("datasrc", datasrc);
        if ("CRM_ERROR_CODE".equals(datasrc)) {
            reply.put("updated", ERROR_CODES_UPDATED);
            JSONArray list = new JSONArray();
            if (!ERROR_CODES_UPDATED.equals(request.info.optString("updated"))) {
                for (Map.Entry<Integer, String> code : mErrorCodes.entrySet()) {
                    list.put(new JSONObject().put("code", code.getKey()).put("desc", code.getValue()));
                }
            }
            reply.put("list", list);
        }
        return Reply.ok(reply);
    }

    private Reply cities(Request request) throws Exception {
        boolean hot = "1".equals(request.info.optString("isHot"));
        JSONArray cities = new JSONArray();
        for (String[] city : mCities) {
            boolean wanted = !hot;
            for (String id : mHotCities) {
                // the hot list holds the hot cities, their provinces and counties
                wanted |= id.equals(city[0]) || id.startsWith(city[0]) || city[2].equals(id);
            }
            if (wanted) {
                cities.put(new JSONObject().put("id", city[0]).put("name", city[1]).put("p", city[2]));
            }
        }
        return Reply.ok(new JSONObject().put("cities", cities));
    }

    private Reply votes(Request request) throws Exception {
        Map<String, Integer> votes = mVotes.get(request.info.optString("contentId"));
        if (votes == null) {
            return Reply.error(ERR_NO_CONTENT);
        }
        int page = Math.max(1, request.info.optInt("page", 1));
        List<Map.Entry<String, Integer>> all = new ArrayList<Map.Entry<String, Integer>>(votes.entrySet());
        JSONArray vote = new JSONArray();
        for (int i = (page - 1) * VOTE_PAGE_SIZE; i < Math.min(all.size(), page * VOTE_PAGE_SIZE); i++) {
            Map.Entry<String, Integer> item = all.get(i);
            vote.put(new JSONObject().put("type", item.getKey()).put("name", item.getKey()).put("num", item.getValue()));
        }
        return Reply.ok(new JSONObject().put("totalRecord", all.size()).put("vote", vote));
    }

    private Reply store(Request request, List<JSONObject> into) throws Exception {
        JSONArray items = request.info.optJSONArray("items");
        if (items == null || items.length() == 0) {
            return Reply.error(ERR_NO_EVENTS);
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("manufacturer", request.info.optString("manufacturer"));
            item.put("phonetype", request.info.optString("phonetype"));
            into.add(item);
        }
        return Reply.ok(new JSONObject().put("count", items.length()));
    }
}
