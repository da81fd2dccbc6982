/*
 * Asks the server for a coupon's status for a Cordova page and returns status, count and left
 * count as a JSON object. The arguments are a coupon id and a type. Unless the type is "1", the
 * user must be logged in; otherwise the login page opens and no request is sent. The protocol
 * callback joins the three result fields with '@' into one string, and onResult splits it again.
 * Network and other errors show a toast and send nothing back to the page.
 */
package net.zenvotro.winwebaction.webaction;

import android.text.TextUtils;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p3xx.WinProtocol356;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winwebaction.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优惠券的状态
 */
public class getCouponStatus extends BaseWebAction {

    private final static String TAG = getCouponStatus.class.getSimpleName();

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {

        getCouponStatus(args);
        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        return false;
    }

    private void getCouponStatus(JSONArray args) throws JSONException {


        String couponId = null;
        String type = null;
        // With fewer than two arguments both values become empty strings below. The request then
        // carries an empty id, and because the type is not "1" a login is required.
        if (args != null && args.length() > 1) { // 需要两个参数：优惠券id和类型
            couponId = args.get(0).toString();
            type = args.get(1).toString();
        }

        if (couponId == null) {
            couponId = "";
        }

        if (type == null) {
            type = "";
        }

        getcouponstatus(couponId , type);
    }

    /**
     * Expects 'status@count@leftCount'; for example, '1@10@3' gives status '1', count '10' and
     * leftCount '3'. A put failure is logged, and success is still called.
     */
    public void onResult(String result) {

        JSONObject json = new JSONObject();
        try {
            String[] content=result.split("@");
            json.put("status", content[0]);
            json.put("count", content[1]);
            json.put("leftCount", content[2]);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        mCordovaCallback.success(json);
    }

    public void getcouponstatus(String couponid, String type) {

        WinUserInfo userInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
        // Type '1' skips the login check, and in that case the user id is passed as null when
        // there is no user info.
        if (!TextUtils.equals("1", type) && !WinUserManager.getUserManager(mActivity).isLogin())
        {
            NaviEngine.doJumpToLogin(mActivity, 0);
            return;
        }

        final WinProtocol356 mWinProtocol356 = new WinProtocol356(couponid, type, userInfo == null ? null :userInfo.getId());

        mWinProtocol356.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String message) {
                // mError 0 is success and -1 shows the no-network text. Any other code shows the
                // ErrorInfoConstants message, but only if that message is non-empty.
                if (response.mError == 0) {
                    onResult(mWinProtocol356.getResult().status + "@" + mWinProtocol356.getResult().count+"@"+mWinProtocol356.getResult().leftCount);
                } else if (response.mError == -1){
                    WinToast.show(mActivity, R.string.load_acvt_no_nw);
                } else {

                    String msg = ErrorInfoConstants.getErrMsg(response.mError);
                    if (!TextUtils.isEmpty(msg)) {
                        WinToast.show(mActivity, msg);
                    }
                }
            }
        });

        // Passes true for every type except '1', which matches the login check above.
        mWinProtocol356.sendRequest(!TextUtils.equals("1", type));
    }
}
