/*
 * Looks up orders by the value at index 0 of the page's arguments and opens a native order-details
 * screen for the first result. Both entry points read the current user, show a progress dialog and
 * call MallManager.getOrders with the values 7, 1 and 5. The shared mProdListCallback hides the
 * dialog inside a ForeTask, then either shows an error toast or starts the details screen. The
 * details activity class is chosen by the Project checks and loaded by name through Class.forName.
 */
package net.zenvotro.winwebaction.webaction;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p7xx.model.M731Response;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.winif.MallCallback;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.mall.manager.MallManager;
import net.zenvotro.winwebaction.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getOrderInfo extends BaseWebAction {


    private final static String TAG = getOrderInfo.class.getSimpleName();
    private static final String EXTRA_ORDER_INFO = "extra_order_info";

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {
        getOrderInfo(args);
        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        getOrderInfo(data);
        return true;
    }

    /**
     * JS bridge path: the same steps run after unwrapping getInterfaceInfo, but the dialog is
     * shown through the ResourceDownloaderBaseActivity cast rather than the inherited method.
     */
    public void getOrderInfo(String data) throws JSONException {
        JSONArray args = new JSONObject(data).getJSONArray("getInterfaceInfo");
        if (args != null && args.length() >= 1) {
            WinUserInfo mUserInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
            // With no user info there is no request and no dialog, and the page gets no reply.
            if (mUserInfo == null) {
                return;
            }
            ((ResourceDownloaderBaseActivity)  mActivity).showProgressDialog();
            MallManager.getOrders(mActivity, mUserInfo.getId(), 7,
                    1, 5, args.getString(0), mProdListCallback);
        }
    }

    /**
     * Cordova path, where args is already the array; a null or empty array does nothing.
     */
    public void getOrderInfo(JSONArray args) throws JSONException {
        if (args != null && args.length() >= 1) {
            WinUserInfo mUserInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
            if (mUserInfo == null) {
                return;
            }
            showProgressDialog();
            MallManager.getOrders(mActivity, mUserInfo.getId(), 7,
                    1, 5, args.getString(0), mProdListCallback);
        }
    }

    /**
     * Shared by both entry points, and every outcome first hides the dialog shown before
     * getOrders.
     */
    private MallCallback<List<M731Response>> mProdListCallback = new MallCallback<List<M731Response>>() {

        @Override
        public void onFail(final int errorCode, final String msg, final String json) {

            new ForeTask() {
                @Override
                public void onFore() {
                    hideProgressDialog();
                    // Each branch uses the server message when it is non-empty and a string
                    // resource otherwise; code 70103 only changes which fallback resource is used.
                    if (errorCode == 70103) {
                        // 用户不属于经销商别名
                        if (!TextUtils.isEmpty(msg)) {
                            WinToast.show(mActivity, msg);
                        } else {
                            WinToast.show(mActivity, R.string.mall_not_conformed);
                        }

                    } else {

                        if (!TextUtils.isEmpty(msg)) {
                            WinToast.show(mActivity, msg);
                        } else {
                            WinToast.show(mActivity, R.string.mall_request_error);
                        }
                    }
                }
            }.start();
        }

        @Override
        public void onSucc(final List<M731Response> result, String json) {

            new ForeTask() {
                @Override
                public void onFore() {
                    hideProgressDialog();
                    // A null or empty list only hides the dialog; otherwise only the first order
                    // is shown.
                    if (result != null && result.size() > 0) {
                        // 8215 is the request code the launched screen's result will carry.
                        final int REQ_CODE = 8215;
                        M731Response item = result.get(0);
                        Intent intent = null;

                        try {
                            // When neither project check matches, intent stays null and nothing
                            // opens. A ClassNotFoundException is logged and also opens nothing.
                            if (Project.isWinretailsaler()){
                                intent = new Intent(mActivity, Class.forName("winretailsaler.net.zenvotro.wincrm.frame.winretailsaler.activity.RetailDealerOrderInfoActivity"));
                            }else if (Project.isWinretaildealer()){
                                intent = new Intent(mActivity, Class.forName("winretaildealer.net.zenvotro.wincrm.frame.activity.RetailDealerOrderInfoActivity"));
                            }
                        } catch (ClassNotFoundException e) {
                            WinLog.e(e);
                            return;
                        }
                        if (intent == null) {
                            return;
                        }
                        // The order item is attached under the key extra_order_info.
                        intent.putExtra(EXTRA_ORDER_INFO, item);
                        NaviEngine.doJumpForwardWithResult(mActivity, intent, REQ_CODE);
                    }
                }
            }.start();



        }
    };
}
