/*
 * Static gateway between mall screens and the mall's numbered server protocols, with helpers for
 * sharing and for a product list held in memory. Most request methods build a protocol object and
 * attach an onResultCallback before sending. That callback treats an error code of zero as success
 * and parses the JSON body into response models; any other code goes to the caller's onFail along
 * with the raw data. Category, picture-switch and coupon-filter requests answer first from JSON
 * cached by MallLocalizeUtil, then refresh that cache from the server. The share methods assemble
 * a ShareParam for WinShareSDKHelper, and the last three methods read and prune the static product
 * lists by each item's check flag.
 */
package net.zenvotro.wincrm.frame.mall.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.MallLocalizeUtil;
import net.zenvotro.component.libadapter.winshare.WinShareSDKHelper;
import net.zenvotro.component.protocol.datamodle.M108Request;
import net.zenvotro.component.protocol.datamodle.M109Result;
import net.zenvotro.component.protocol.datamodle.M152Request;
import net.zenvotro.component.protocol.datamodle.MallFeedbackModel;
import net.zenvotro.component.protocol.datamodle.ProdInfo;
import net.zenvotro.component.protocol.datamodle.ProdReq;
import net.zenvotro.component.protocol.datamodle.TemModel;
import net.zenvotro.component.protocol.p1xx.WinProtocol106;
import net.zenvotro.component.protocol.p1xx.WinProtocol108;
import net.zenvotro.component.protocol.p1xx.WinProtocol109;
import net.zenvotro.component.protocol.p1xx.WinProtocol111;
import net.zenvotro.component.protocol.p1xx.WinProtocol152;
import net.zenvotro.component.protocol.p3xx.WinProtocol333;
import net.zenvotro.component.protocol.p7xx.WinProtocol701;
import net.zenvotro.component.protocol.p7xx.WinProtocol702;
import net.zenvotro.component.protocol.p7xx.WinProtocol703;
import net.zenvotro.component.protocol.p7xx.WinProtocol704;
import net.zenvotro.component.protocol.p7xx.WinProtocol707;
import net.zenvotro.component.protocol.p7xx.WinProtocol709;
import net.zenvotro.component.protocol.p7xx.WinProtocol717;
import net.zenvotro.component.protocol.p7xx.WinProtocol720;
import net.zenvotro.component.protocol.p7xx.WinProtocol723All;
import net.zenvotro.component.protocol.p7xx.WinProtocol725;
import net.zenvotro.component.protocol.p7xx.WinProtocol726;
import net.zenvotro.component.protocol.p7xx.WinProtocol727;
import net.zenvotro.component.protocol.p7xx.WinProtocol731;
import net.zenvotro.component.protocol.p7xx.WinProtocol733;
import net.zenvotro.component.protocol.p7xx.WinProtocol734;
import net.zenvotro.component.protocol.p7xx.WinProtocol736;
import net.zenvotro.component.protocol.p7xx.WinProtocol748;
import net.zenvotro.component.protocol.p7xx.WinProtocol751;
import net.zenvotro.component.protocol.p7xx.WinProtocol753;
import net.zenvotro.component.protocol.p7xx.WinProtocol755;
import net.zenvotro.component.protocol.p7xx.model.M701Request;
import net.zenvotro.component.protocol.p7xx.model.M701Response;
import net.zenvotro.component.protocol.p7xx.model.M702Response;
import net.zenvotro.component.protocol.p7xx.model.M703Response;
import net.zenvotro.component.protocol.p7xx.model.M704Request;
import net.zenvotro.component.protocol.p7xx.model.M707Response;
import net.zenvotro.component.protocol.p7xx.model.M709Request;
import net.zenvotro.component.protocol.p7xx.model.M717Response;
import net.zenvotro.component.protocol.p7xx.model.M720Response;
import net.zenvotro.component.protocol.p7xx.model.M723Response;
import net.zenvotro.component.protocol.p7xx.model.M727Response;
import net.zenvotro.component.protocol.p7xx.model.M731OrderCountResponse;
import net.zenvotro.component.protocol.p7xx.model.M731Response;
import net.zenvotro.component.protocol.p7xx.model.M733Request;
import net.zenvotro.component.protocol.p7xx.model.M734Request;
import net.zenvotro.component.protocol.p7xx.model.M736Request;
import net.zenvotro.component.protocol.p7xx.model.M755Response;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareParam;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareResultListenerType;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winif.MallCallback;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so allProdInfos and allWillProdInfos are process-wide state shared by
 * all callers. allProdInfos is the source list that the check-flag helpers at the end filter and
 * prune. allWillProdInfos is rebuilt from it by getWillPayList.
 */
public class MallManager {
    private final static String TAG = MallManager.class.getSimpleName();

    // 所有商品列表
    public static final List<ProdInfo> allProdInfos = new ArrayList<>();
    // 所有待支付商品列表
    public static final List<ProdInfo> allWillProdInfos = new ArrayList<>();

    /**
     * Shorthand for the seven-argument share with a null platform and a null local image path, so
     * the built-in toast-reporting listener handles the outcome.
     */
    public static void share(Context context, String title, String shareText, String imgUrl, String url) {
        share(context, title, shareText, imgUrl, url, null, null);
    }

    /**
     * 分享
     */
    public static void share(
            final Context context,
            String title,
            String shareText,
            String imgUrl,
            String url,
            String plateform,
            String imagePath,
            WinShareResultListener winShareResultListener) {
        // Builds the same ShareParam as the other overloads but leaves result handling entirely to
        // the supplied listener, so no toast is shown here.
        ShareParam sParam = getShareParam(context, title, shareText, imgUrl, url, plateform, imagePath);
        WinShareSDKHelper.startShare(context, sParam, winShareResultListener);
    }

    /**
     * 分享
     */
    public static void share(
            final Context context,
            String title,
            String shareText,
            String imgUrl,
            String url,
            String plateform,
            String imagePath) {

        // Uses a built-in listener that reports every outcome as a toast: failure, a missing
        // WeChat client and any unmatched result type each get a message, and success gets one for
        // most platforms.
        ShareParam sParam = getShareParam(context, title, shareText, imgUrl, url, plateform, imagePath);

        WinShareSDKHelper.startShare(context, sParam, new WinShareResultListener() {

            @Override
            public void onResults(String platform, ShareResultListenerType resultType) {
                if (ShareResultListenerType.SHARE_FAILED.equals(resultType)) {
                    WinToast.show(context, R.string.share_fail);
                } else if (ShareResultListenerType.SHARE_SUCCESS.equals(resultType)) {
                    // A null platform name, or the platform "Email" or "ShortMessage", suppresses
                    // the success toast; failures on those platforms are still shown.
                    if (platform != null && !"Email".equals(platform) && !"ShortMessage".equals(platform)) {
                        WinToast.show(context, R.string.share_completed);
                    }
                } else if (ShareResultListenerType.WECHAT_UNINSTALL.equals(resultType)) {
                    WinToast.show(context, R.string.wechat_client_is_not_installed_correctly);
                } else {
                    // Any result type not matched above is shown as the share_fail string, a space
                    // and the type's string form.
                    WinToast.show(context, context.getString(R.string.share_fail) + " " + resultType);
                }
            }
        });
    }

    /**
     * Fills a ShareParam only with non-empty values, after two fallbacks: an empty url becomes the
     * aiyingshi download address when Project.isAiyingshi() is true, and an empty title becomes
     * the app name. The share text gets the url appended after a space. For example, "Great buy"
     * with url "u" becomes "Great buy u", while an empty url leaves "Great buy " with a trailing
     * space. The WeChat Moments text is the title, a space and the share text.
     */
    private static ShareParam getShareParam(Context context, String title, String shareText, String imgUrl, String url, String plateform, String imagePath) {
        ShareParam sParam = new ShareParam();

        // The url fallback must run before the share text is composed, so that the substituted
        // address is the one appended to it.
        if (TextUtils.isEmpty(url)
                && Project.isAiyingshi()) {
            url = context.getString(R.string.aiyingshi_download_url);
        }

        // The title is resolved here, before the Moments text below is built from it; otherwise a
        // null title would appear in that text as "null".
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        if (!TextUtils.isEmpty(shareText)) {
            sParam.setShareText(shareText
                    + " " + (TextUtils.isEmpty(url) ? "" : url));

            sParam
                    .setWechatMomentsText(title + " " + shareText);

        }
        // After the fallback above, this check fails only if the app name string itself is empty.
        if (!TextUtils.isEmpty(title)) {
            sParam.setTitle(title);

            sParam.setWechatMomentsTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            sParam.setUrl(url);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            sParam.setImageUrl(imgUrl);
        }
        if (!TextUtils.isEmpty(plateform)) {
            sParam.setPlatform(plateform);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            sParam.setImagePath(imagePath);
        }

        return sParam;
    }

    /**
     * Always shares with the aiyingshi download URL, whatever the current project. The null title
     * makes getShareParam use the app name.
     */
    public static void share(
            final Context context
            , String shareText
            , String imgUrl) {

        String url = context.getString(R.string.aiyingshi_download_url);

        share(context, null, shareText, imgUrl, url);
    }

    /**
     * Fetches one page of a customer's orders; on success, the entries of the "results" array
     * become M731Response objects. A missing or empty array, or malformed JSON, gives a null list
     * rather than an empty one. onSucc is still called in those cases, with the raw body as its
     * second argument.
     */
    public static void getOrders(
            Context context
            , String custId
            , int type // 订单类型
            , int page // 页码
            , int pageSize // 每页条限
            , String orderNo // 按订单号搜索
            , final MallCallback<List<M731Response>> callback) {

        WinProtocol731 protocol = new WinProtocol731(context, custId, type, page, pageSize, orderNo);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                // A non-zero mError skips all parsing and hands the code, the raw data and the
                // body to onFail.
                if (result.mError == 0) {
                    List<M731Response> models = null;
                    try {
                        JSONObject root = new JSONObject(result.mContent);
                        JSONArray arr = root.optJSONArray("results");
                        // The list is created only for a non-empty array, so callers must treat
                        // null as a page with no orders.
                        if (arr != null && arr.length() > 0) {
                            models = new ArrayList<M731Response>();
                            for (int i = 0; i < arr.length(); i++) {
                                M731Response res = new M731Response(arr.optJSONObject(i));
                                models.add(res);
                            }
                        }
                    } catch (JSONException e) {
                        // Discards any list partly filled before the exception, so the callback
                        // never receives a half-parsed page.
                        models = null;
                        WinLog.e(e);
                    }

                    callback.onSucc(models, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol.sendRequest(true);
    }

    /**
     * Same parsing and callback contract as the overload above, with fromDate and toDate added to
     * the request as given.
     */
    public static void getOrders(
            Context context
            , String custId
            , int type  // 订单类型
            , int page  // 页码
            , int pageSize  // 每页条限
            , String orderNo // 按订单号搜索
            , String fromDate // 按日期范围搜索 起始日期
            , String toDate  // 按日期范围搜索 封至日期
            , final MallCallback<List<M731Response>> callback) {

        WinProtocol731 protocol = new WinProtocol731(context, custId, type, page, pageSize, orderNo, fromDate, toDate);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M731Response> models = null;
                    try {
                        JSONObject root = new JSONObject(result.mContent);
                        JSONArray arr = root.optJSONArray("results");
                        if (arr != null && arr.length() > 0) {
                            models = new ArrayList<M731Response>();
                            for (int i = 0; i < arr.length(); i++) {
                                M731Response res = new M731Response(arr.optJSONObject(i));
                                models.add(res);
                            }
                        }
                    } catch (JSONException e) {
                        models = null;
                        WinLog.e(e);
                    }

                    callback.onSucc(models, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol.sendRequest(true);
    }

    /**
     * Queries by shop code instead of customer id and also passes usrId to the protocol. Result
     * handling matches getOrders, including a null list for an empty page and the raw body on
     * success.
     */
    public static void getOrdersByShop(
            Context context
            , String shopCode
            , int type  // 订单类型
            , int page  // 页码
            , int pageSize  // 每页条限
            , String orderNo // 按订单号搜索
            , String fromDate // 按日期范围搜索 起始日期
            , String toDate  // 按日期范围搜索 封至日期
            , String usrId
            , final MallCallback<List<M731Response>> callback) {

        WinProtocol731 protocol = new WinProtocol731(context, shopCode, type, page, pageSize, orderNo, fromDate, toDate, usrId);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M731Response> models = null;
                    try {
                        JSONObject root = new JSONObject(result.mContent);
                        JSONArray arr = root.optJSONArray("results");
                        if (arr != null && arr.length() > 0) {
                            models = new ArrayList<M731Response>();
                            for (int i = 0; i < arr.length(); i++) {
                                M731Response res = new M731Response(arr.optJSONObject(i));
                                models.add(res);
                            }
                        }
                    } catch (JSONException e) {
                        models = null;
                        WinLog.e(e);
                    }

                    callback.onSucc(models, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol.sendRequest(true);
    }

    /**
     * Uses the three-argument 731 constructor with includeSubId as given, and reads counts from
     * the "subtotal" array instead of "results". A missing or empty array, or a parse error, gives
     * null.
     */
    public static void getOrderCount(
            Context context
            , String custId
            , int includeSubId
            , final MallCallback<List<M731OrderCountResponse>> callback) {
        WinProtocol731 protocol = new WinProtocol731(context, custId, includeSubId);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M731OrderCountResponse> models = null;
                    try {
                        JSONObject root = new JSONObject(result.mContent);
                        JSONArray arr = root.optJSONArray("subtotal");
                        if (arr != null && arr.length() > 0) {
                            models = new ArrayList<M731OrderCountResponse>();
                            for (int i = 0; i < arr.length(); i++) {
                                M731OrderCountResponse res = new M731OrderCountResponse(arr.optJSONObject(i));
                                models.add(res);
                            }
                        }
                    } catch (JSONException e) {
                        models = null;
                        WinLog.e(e);
                    }

                    callback.onSucc(models, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol.sendRequest(true);
    }

    /**
     * Loads one product page. Unlike the order queries, a JSON error goes to onFail with code 0
     * and the body, so onSucc always receives a non-null model, with null as its second argument.
     */
    public static void getProducts(
            Context context
            , M701Request req
            , final int pageNo
            , int pageSize
            , final MallCallback<M701Response> callback) {

        WinProtocol701 protocol = new WinProtocol701(context, req, pageNo, pageSize);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    M701Response model = null;
                    try {
                        model = new M701Response(new JSONObject(result.mContent));
                        // The requested page number is written onto the model after parsing, so
                        // the callback sees the page that was asked for whether or not the body
                        // carries one.
                        model.setPageNo(pageNo);

                    } catch (JSONException e) {
                        model = null;
                        WinLog.e(e);
                    }

                    // model is null here only when parsing threw, so code 0 in onFail means the
                    // server reported success but the body did not parse.
                    if (model == null)
                        callback.onFail(0, null, result.mContent);
                    else
                        callback.onSucc(model, null);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol.sendRequest(true);
    }

    /**
     * Resolves a scanned QR code to the value of "prodCode". An absent key or malformed JSON still
     * ends in onSucc with null, so callers must null-check. On a server error, onFail gets null as
     * its content.
     */
    public static void getProductCode(Context context, String qrCode, final MallCallback<String> callback) {
        WinProtocol753 p = new WinProtocol753(context, qrCode);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    String prodCode = null;
                    try {
                        JSONObject json = new JSONObject(result.mContent);
                        if (json.has("prodCode"))
                            prodCode = json.getString("prodCode");
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    // Reached for both a found code and a missing one; only a non-zero mError
                    // takes the onFail path.
                    callback.onSucc(prodCode, null);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        p.sendRequest(true);
    }

    /**
     * Delivers categories twice. The first delivery comes synchronously from the JSON cached for
     * pId and calls onSucc even when nothing is cached, passing null. The second comes when the
     * server answers. On a server error, onFail follows that first onSucc. A non-empty server body
     * replaces the cache, so the next call for the same pId starts from the newer data.
     */
    public static void getProductCategory(Context context, final String pId, int level, final MallCallback<List<M702Response>> callback) {
        // first fire local data
        fireGetProdCategory(MallLocalizeUtil.get702(pId), callback);
        WinProtocol702 p702 = new WinProtocol702(context, pId, level);
        p702.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    fireGetProdCategory(result.mContent, callback);
                    // Empty bodies are not cached, so an earlier good copy survives a blank reply.
                    if (!TextUtils.isEmpty(result.mContent))
                        MallLocalizeUtil.store702(pId, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        p702.sendRequest(true);
    }

    /**
     * Parses the "productCategroys" array, with the key matched exactly as written, and always
     * ends in onSucc. The list is null for empty input, a missing key, an empty array or a parse
     * error before the loop. An error inside the loop keeps the entries already added; a bad third
     * element, for example, leaves two.
     */
    private static void fireGetProdCategory(String json, MallCallback<List<M702Response>> fireCallback) {
        List<M702Response> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                if (root.has("productCategroys")) {
                    JSONArray arr = root.getJSONArray("productCategroys");
                    int len = arr.length();
                    if (len > 0) {
                        list = new ArrayList<>();
                        for (int i = 0; i < len; ++i) {
                            M702Response resp = new M702Response(arr.getJSONObject(i));
                            list.add(resp);
                        }
                    }
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }

        fireCallback.onSucc(list, null);
    }

    /**
     * Fetches product details for pId. Elements parsed before a JSON error are kept, and onSucc is
     * called whenever the server reports success.
     */
    public static void getProductDetail(Context context, String pId, final MallCallback<List<M703Response>> callback) {
        WinProtocol703 p703 = new WinProtocol703(context, pId);
        p703.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M703Response> details = null;
                    try {
                        JSONObject json = new JSONObject(result.mContent);
                        // A present key gives a list, which is empty for an empty array; an absent
                        // key gives null.
                        if (json.has("productDetail")) {
                            details = new ArrayList<>();
                            JSONArray jarr = json.getJSONArray("productDetail");
                            for (int i = 0; i < jarr.length(); ++i) {
                                M703Response detail = new M703Response(jarr.getJSONObject(i));
                                details.add(detail);
                            }
                        }
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    callback.onSucc(details, null);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        p703.sendRequest(true);
    }

    /**
     * Builds a cart request for the logged-in user, copying each non-null ProdInfo into a new
     * ProdReq via instance(). Null entries are skipped, and a null or empty input gives an empty,
     * never null, product list.
     */
    public static M704Request initM704Request(Context context, int type, List<ProdInfo> prodInfos) {
        M704Request request = new M704Request();
        // The int becomes text by concatenation, so 3 is sent as "3". isShow and carType are fixed
        // at "1" and "2".
        request.setOpType(type + "");
        request.setIsShow("1");
        request.setCarType("2");

        WinUserInfo userInfo = WinUserManager.getUserManager(context).getUserInfo();
        // With no user info, custId becomes an empty string rather than null.
        if (userInfo != null) {
            request.setCustId(userInfo.getId());
        } else {
            request.setCustId("");
        }
        List<ProdReq> prodInfoList = new ArrayList<>();

        if (!UtilsCollections.isEmpty(prodInfos)) {
            ProdReq prodInfo;
            for (ProdInfo ifo : prodInfos) {
                prodInfo = new ProdReq();
                if (ifo != null) {
                    prodInfo.instance(ifo);
                    prodInfoList.add(prodInfo);
                }
            }
        }

        request.setProdInfos(prodInfoList);
        return request;
    }

    /**
     * Sends the cart request by POST. On success, the callback gets the request's carType parsed
     * as an int, which is 2 for requests built by initM704Request, together with the body.
     */
    public static void prod2ShoppingCart(Context context, final M704Request reqs, final MallCallback<Integer> callback) {
        // The extra argument is "1" when Project.isWinretailsaler() is true and an empty string
        // otherwise.
        WinProtocol704 wp = new WinProtocol704(context, reqs, (Project.isWinretailsaler() ? "1" : ""));
        wp.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                // carType must hold digits, or parseInt throws inside this callback.
                if (result.mError == 0)
                    callback.onSucc(Integer.parseInt(reqs.getCarType()), result.mContent);
                else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        wp.sendPostRequest(true);
    }

    /**
     * Sends the operation type, product number and customer id to protocol 725 as given. Success
     * always passes 0 with the body, so any data must be read from the raw content.
     */
    public static void prodAddWillList(Context context, String OpType, String prodNo, String cusId, final MallCallback<Integer> callback) {
        WinProtocol725 protocol725 = new WinProtocol725(context, OpType, prodNo, cusId);
        protocol725.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    callback.onSucc(0, result.mContent);
                } else {
                    callback.onFail(result.mError, rawData, result.mContent);
                }
            }
        });
        protocol725.sendRequest(true);
    }

    // 获取将购清单
    public static void getWillList(Context context, String cusId, final MallCallback<Integer> callback) {
        // Like prodAddWillList, onSucc always receives 0; the list exists only in the body string,
        // which callers parse themselves.
        WinProtocol726 protocol726 = new WinProtocol726(context, cusId);
        protocol726.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    callback.onSucc(0, result.mContent);
                } else {
                    callback.onFail(result.mError, rawData, result.mContent);
                }
            }
        });
        protocol726.sendRequest(true);
    }

    // 获取商城基本信息地址列表
    public static void getMallAddressList(Context context, String custId, String qryType, WinProtocolBase.onResultCallback callback) {
        // The caller's callback receives the raw protocol result directly, with no parsing or
        // success/failure split, and the request goes out as POST.
        WinProtocol111 wp = new WinProtocol111(context, custId, qryType);
        wp.setCallback(callback);
        wp.sendPostRequest(true);
    }

    /**
     * Works like getMallAddressList: the M152Request carries the address operation, and the
     * caller's raw callback handles every outcome.
     */
    public static void managerAddress(Context context, M152Request context152, WinProtocolBase.onResultCallback callback) {
        WinProtocol152 wp = new WinProtocol152(context, context152);
        wp.setCallback(callback);
        wp.sendPostRequest(true);
    }

    /**
     * Builds a 704 cart request inline instead of through initM704Request: opType "1", isShow "1",
     * carType "2", and the given customer id and product list used as they are. It calls
     * sendRequest rather than the sendPostRequest used by prod2ShoppingCart, and the raw callback
     * receives the result unparsed.
     */
    public static void updateProdInfoAmount(Context context, String cusId, List<ProdReq> reqs, WinProtocolBase.onResultCallback callback) {
        M704Request request = new M704Request();
        request.setOpType("1");
        request.setIsShow("1");
        request.setCarType("2");
        request.setCustId(cusId);
        request.setProdInfos(reqs);
        WinProtocol704 wp = new WinProtocol704(context, request, (Project.isWinretailsaler() ? "1" : ""));
        wp.setCallback(callback);
        wp.sendRequest(true);
    }

    /**
     * Submits an M709Request. Success reports 0 and the body, so the order details must be read
     * from the content string.
     */
    public static void submitMallOrder709Pay(Context context, M709Request orderInfo, final MallCallback<Integer> callback) {
        WinProtocol709 protocol709 = new WinProtocol709(context, orderInfo);
        protocol709.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0)
                    callback.onSucc(0, result.mContent);
                else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol709.sendRequest(true);
    }

    /**
     * Has the same callback shape as the order submissions: success reports 0 with the raw body,
     * which holds the price data.
     */
    public static void getTotalPrice(Context context, M734Request orderInfo, final MallCallback<Integer> callback) {
        WinProtocol734 protocol734 = new WinProtocol734(context, orderInfo);
        protocol734.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0)
                    callback.onSucc(0, result.mContent);
                else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol734.sendRequest(true);
    }

    /**
     * Uses the same callback contract as submitMallOrder709Pay, with an M736Request as the request
     * body.
     */
    public static void submitMallOrder736Pay(Context context, M736Request orderInfo, final MallCallback<Integer> callback) {
        WinProtocol736 protocol736 = new WinProtocol736(context, orderInfo);
        protocol736.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0)
                    callback.onSucc(0, result.mContent);
                else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol736.sendRequest(true);
    }

    /**
     * Sends customer, area and prodList to protocol 106, with prodList as a single prebuilt
     * string. The caller's raw callback handles every outcome.
     */
    public static void prodClearingList(Context context, String cusId, String areaSysNo, String prodList, WinProtocolBase.onResultCallback callback) {
        WinProtocol106 protocol106 = new WinProtocol106(context, cusId, areaSysNo, prodList);
        protocol106.setCallback(callback);
        protocol106.sendRequest(true);
    }

    //    - get image switches
    public static void getSwitchPictures(Context context
            , int areaId
            , final String poiCode
            , String prodId
            , final MallCallback<List<M707Response>> callback) {
        // first fire local data
        fireSwitchPictures(MallLocalizeUtil.get707(poiCode, areaId), callback);
        // Forms a cache-first pair with fireSwitchPictures. The JSON cached under poiCode and
        // areaId is delivered before this request is built, so onSucc can run twice, the first
        // time possibly with null. prodId is only sent, not used as a cache key, so requests with
        // the same poiCode and areaId share one cached copy.
        WinProtocol707 p707 = new WinProtocol707(context, areaId, poiCode, prodId);
        p707.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    fireSwitchPictures(result.mContent, callback);
                    // Only non-empty bodies overwrite the cache.
                    if (!TextUtils.isEmpty(result.mContent))
                        MallLocalizeUtil.store707(poiCode, areaId, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        p707.sendRequest(true);
    }

    /**
     * A present "pictureSwitchs" key gives a list, possibly empty. Empty input, a missing key or
     * malformed JSON gives null. onSucc is called in every case, with null as the second argument.
     */
    private static void fireSwitchPictures(String json, MallCallback<List<M707Response>> fireCallback) {
        List<M707Response> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                // An error on a later element keeps the pictures already added.
                if (root.has("pictureSwitchs")) {
                    list = new ArrayList<>();
                    JSONArray array = root.getJSONArray("pictureSwitchs");
                    for (int i = 0; i < array.length(); ++i)
                        list.add(new M707Response(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }

        fireCallback.onSucc(list, null);
    }

    //    - get promotion
    public static void getPromotions(Context context
            , String poiCode
            , String areaId
            , String srcType
            , int page
            , int pageSize
            , final MallCallback<List<M720Response>> callback) {
        // The promotion list is never null: a parse failure shows up as an empty or partial list,
        // and onSucc also receives the raw body. The protocol constructor receives pageSize ahead
        // of page.
        WinProtocol720 protocol = new WinProtocol720(context, poiCode, areaId, srcType, pageSize, page);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M720Response> results = new ArrayList<>();
                    try {
                        JSONObject json = new JSONObject(result.mContent);
                        // Defaults to an empty string, so each entry gets a non-null shop URL even
                        // when the body has no "url".
                        String shopUrl = "";
                        if (json.has("url"))
                            shopUrl = json.getString("url");

                        if (json.has("activitiesList")) {
                            JSONArray array = json.getJSONArray("activitiesList");
                            for (int i = 0; i < array.length(); ++i) {
                                M720Response res = new M720Response(array.getJSONObject(i));
                                // The single top-level URL is copied into every activity; with url
                                // "u" and two activities, both get "u".
                                res.setShopsUrl(shopUrl);
                                results.add(res);
                            }
                        }
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    callback.onSucc(results, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        protocol.sendRequest(true);
    }

    //    - get hot searches
    public static void getHotSearch(Context context, final MallCallback<List<M727Response>> callback) {
        // Reads hot searches from the "result" array. The list is null when the key is missing or
        // the body is not JSON, and possibly partial if an element fails.
        WinProtocol727 p727 = new WinProtocol727(context);
        p727.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M727Response> list = null;
                    try {
                        JSONObject json = new JSONObject(result.mContent);
                        if (json.has("result")) {
                            list = new ArrayList<>();
                            JSONArray arr = json.getJSONArray("result");
                            for (int i = 0; i < arr.length(); ++i)
                                list.add(new M727Response(arr.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    callback.onSucc(list, null);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        p727.sendRequest(true);
    }

    /**
     * Fetches filter conditions for an M701Request, the same request type getProducts takes, from
     * "conditionList". The list is null on a missing key and partial if a later element fails to
     * parse.
     */
    public static void getConditions(Context context, M701Request request, final MallCallback<List<M717Response>> callback) {
        WinProtocol717 p717 = new WinProtocol717(context, request);
        p717.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<M717Response> list = null;
                    try {
                        JSONObject json = new JSONObject(result.mContent);
                        if (json.has("conditionList")) {
                            list = new ArrayList<>();
                            JSONArray array = json.getJSONArray("conditionList");
                            for (int i = 0; i < array.length(); ++i)
                                list.add(new M717Response(array.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    callback.onSucc(list, null);
                } else
                    callback.onFail(result.mError, rawData, null);
            }
        });
        p717.sendRequest(true);
    }

    //    - get coupon filters
    public static void getCouponFilter(final Context context, final int fetchType, final MallCallback<List<M755Response>> callback) {
        // first fire local data
        String json = MallLocalizeUtil.get755(fetchType);
        // Delivers coupon filters at most once per call. If the cached JSON for fetchType parses
        // to a non-empty list, onSucc fires at once and the network reply only refreshes the
        // cache. Otherwise the caller waits for the network, which can deliver a null list on
        // success. Server errors are reported only when nothing came from the cache.
        boolean calledback = false;
        List<M755Response> list = proce755String(json);
        // An empty cached list counts as no cache, so the caller waits for the server instead of
        // receiving an empty result.
        if (list != null && !list.isEmpty()) {
            calledback = true;
            callback.onSucc(list, null);
        }
        // Copied into a final local because the anonymous callback can capture only final or
        // effectively final variables, and calledback is reassigned above.
        final boolean fcallback = calledback;
        WinProtocol755 proto = new WinProtocol755(context, fetchType);
        proto.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    // Stores the body even when it is empty; the next call then parses that to
                    // null and waits for the network again.
                    MallLocalizeUtil.store755(fetchType, result.mContent);
                    if (!fcallback)
                        callback.onSucc(proce755String(result.mContent), null);
                } else if (!fcallback)
                    callback.onFail(result.mError, rawData, null);
            }
        });
        proto.sendRequest(true);
    }

    /**
     * Parses "result" into M755Response entries. The list is null for empty text, a missing key or
     * a parse error before the array is read; an error partway through keeps earlier entries.
     */
    private static List<M755Response> proce755String(String json) {
        List<M755Response> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                if (root.has("result")) {
                    list = new ArrayList<>();
                    JSONArray arr = root.getJSONArray("result");
                    for (int i = 0; i < arr.length(); ++i)
                        list.add(new M755Response(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return list;
    }

    //    - get product's comments
    public static void getProdComments(
            Context context
            , String prdCode
            , int commentType
            , int pageNo
            , int pageSize
            , final MallCallback<M723Response> callback) {
        // Fetches one page of comments for a product. The model is null when the body is not JSON,
        // and onSucc still fires with the raw body as its second argument.
        WinProtocol723All protocol = new WinProtocol723All(context, prdCode, commentType, pageNo, pageSize);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    M723Response model = null;
                    try {
                        model = new M723Response(new JSONObject(result.mContent));
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    callback.onSucc(model, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
        protocol.sendRequest(true);
    }

    /**
     * Requests the child areas under parentCode. Success passes 0 and leaves the area data in the
     * body string.
     */
    public static void getAreasFromService(Activity context, String parentCode, final MallCallback<Integer> callback) {
        WinProtocol748 protocol748 = new WinProtocol748(context, parentCode);
        protocol748.sendRequest(true);
        protocol748.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    callback.onSucc(0, result.mContent);
                } else {
                    callback.onFail(result.mError, rawData, result.mContent);

                }
            }
        });
    }

    /**
     * The parsed M109Result is null if the body is not JSON. The raw body is supplied alongside in
     * both cases.
     */
    public static void getMethodOfPayAndPost(Context context
            , String publicNo
            , String awAreaUnit
            , String iongridUnit
            , int invoiceType
            , final MallCallback<M109Result> callback) {
        WinProtocol109 protocol109 = new WinProtocol109(context, publicNo, awAreaUnit, iongridUnit, invoiceType);
        protocol109.sendRequest(true);
        protocol109.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    M109Result model = null;
                    try {
                        model = new M109Result(new JSONObject(result.mContent));
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }

                    callback.onSucc(model, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
    }

    /**
     * The useful value travels in onSucc's second argument: the "result" field as a string, or ""
     * when it is absent or the body does not parse. The first argument is always null.
     */
    public static void getShipPrice(Context context, M733Request m733Request, final MallCallback<String> callback) {
        WinProtocol733 protocol733 = new WinProtocol733(context, m733Request);
        protocol733.sendRequest(true);
        protocol733.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    String json = "";
                    try {
                        JSONObject job = new JSONObject(result.mContent);
                        if (job.has("result"))
                            json = job.getString("result");
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                    callback.onSucc(null, json);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
    }

    /**
     * onSucc's Integer is m108Request.getOnType() parsed as an int, echoing the request. The
     * second argument is the "invoiceInfos" value as text, or null when it is absent or
     * unparsable.
     */
    public static void getBillModel(Context context, final M108Request m108Request, final MallCallback<Integer> callback) {
        WinProtocol108 protocol108 = new WinProtocol108(context, m108Request);
        protocol108.sendRequest(true);
        protocol108.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    String json_array = null;
                    try {
                        JSONObject job = new JSONObject(result.mContent);
                        if (job.has("invoiceInfos"))
                            json_array = job.getString("invoiceInfos");
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                    // getOnType() must return digits, or parseInt throws inside this callback.
                    callback.onSucc(Integer.parseInt(m108Request.getOnType()), json_array);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
    }

    /**
     * Reads "result" as text, re-parses it as an array, and passes each element's text to
     * MallFeedbackModel.instance. The list is null when the key is missing and partial if a later
     * element fails. The raw body is passed on success.
     */
    public static void getMallFeedback(
            Context context
            , String age
            , String areaUnits
            , String shopUnit
            , final MallCallback<List<MallFeedbackModel>> callback) {
        WinProtocol333 protocol333 = new WinProtocol333(context, age, areaUnits, shopUnit);
        protocol333.sendRequest(true);
        protocol333.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {

                    List<MallFeedbackModel> mallFeedbackModels = null;
                    try {
                        JSONObject job = new JSONObject(result.mContent);
                        if (job.has("result")) {
                            mallFeedbackModels = new ArrayList<MallFeedbackModel>();
                            JSONArray array = new JSONArray(job.getString("result"));

                            for (int i = 0; i < array.length(); i++) {
                                MallFeedbackModel mallFeedbackModel = new MallFeedbackModel();
                                mallFeedbackModel.instance(array.getString(i));
                                if (mallFeedbackModel != null)
                                    mallFeedbackModels.add(mallFeedbackModel);
                            }

                        }
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                    callback.onSucc(mallFeedbackModels, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
    }

    /**
     * Parses the same way as getMallFeedback but into TemModel entries: null when "result" is
     * missing, partial on a later error, with the raw body as second argument.
     */
    public static void getStoreFiter(Context context, final MallCallback<List<TemModel>> callback) {

        WinProtocol751 protocol751 = new WinProtocol751(context);
        protocol751.sendRequest(true);
        protocol751.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestCode, Response result, String rawData) {
                if (result.mError == 0) {
                    List<TemModel> temModels = null;
                    try {
                        JSONObject job = new JSONObject(result.mContent);
                        if (job.has("result")) {
                            temModels = new ArrayList<TemModel>();
                            JSONArray array = new JSONArray(job.getString("result"));
                            for (int i = 0; i < array.length(); i++) {
                                TemModel temModel = new TemModel();
                                temModel.instance(array.getString(i));
                                if (temModel != null)
                                    temModels.add(temModel);
                            }
                        }
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                    callback.onSucc(temModels, result.mContent);
                } else
                    callback.onFail(result.mError, rawData, result.mContent);
            }
        });
    }

    /**
     * 获取待支付列表
     */
    public static List<ProdInfo> getWillPayList() {
        // Rebuilds allWillProdInfos from the items in allProdInfos whose check flag is 1, in their
        // original order. It returns a separate list holding the same ProdInfo objects: adding or
        // removing on the returned list leaves the static list alone, but edits to an item show in
        // both.
        List<ProdInfo> WillProdList = new ArrayList<ProdInfo>();
        // Clearing first means items unchecked since the last call do not linger.
        allWillProdInfos.clear();
        for (ProdInfo prodInfo : allProdInfos) {
            if (prodInfo.getIsCheck() == 1) {
                allWillProdInfos.add(prodInfo);
            }
        }
        WillProdList.addAll(allWillProdInfos);
        return WillProdList;
    }

    /**
     * Joins the codes of checked items with commas in list order. With "A" and "B" checked, the
     * builder holds "A,B,", and cutting the trailing comma gives "A,B". With nothing checked, the
     * result is "".
     */
    public static String getAllCheckProdNo() {
        StringBuilder sb = new StringBuilder();
        for (ProdInfo prodInfo : allProdInfos) {
            if (prodInfo.getIsCheck() == 1) {
                sb.append(prodInfo.getProdCode());
                sb.append(",");
            }
        }
        String prodno = sb.toString();
        if (!TextUtils.isEmpty(prodno)) {
            // Runs only when something was appended, so the last character is always the comma
            // added after the final code.
            prodno = prodno.substring(0, prodno.length() - 1);
        }
        return prodno;
    }

    /**
     * Removes every checked item from allProdInfos in place. allWillProdInfos is not touched, so
     * it keeps removed items until getWillPayList runs again.
     */
    public static void delCheckShopping(){
        // Walking from the last index down means a removal at index i shifts only elements already
        // visited, so none is skipped. With checked items at 1 and 2, removing index 2 first
        // leaves index 1 where the loop goes next.
        for (int i = allProdInfos.size() - 1; i > -1; --i) {
            ProdInfo proInfo = allProdInfos.get(i);
            if (proInfo.getIsCheck() == 1) {
                allProdInfos.remove(proInfo);
            }
        }
    }
}
