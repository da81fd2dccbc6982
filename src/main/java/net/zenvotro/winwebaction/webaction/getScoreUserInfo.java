/*
 * Refreshes the current user's data and returns a JSON summary of it to a Cordova page. cordova
 * starts WinUserManager.loadUserInfo and returns true at once. The listener builds the reply
 * later, so the page gets its answer asynchronously through the callback passed in. errorType is
 * "1" when loading failed, with no other fields. Otherwise it is "0", with address, score and flag
 * fields read from getUserInfo(). The jsbridge path is not handled and returns false.
 */
package net.zenvotro.winwebaction.webaction;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getScoreUserInfo extends BaseWebAction {

    private final static String TAG = getScoreUserInfo.class.getSimpleName();

    @Override
    public boolean cordova (final JSONArray args, final CordovaCallback cordovacallback)
            throws JSONException {

        // args and cordovacallback are final so the listener can still use them after cordova has
        // returned.
        WinUserManager.getUserManager(mActivity).loadUserInfo(new IRequestListener() {
            @Override
            public void onUserRequestResult(Response response, String msg, Object result) {
                try {
                    // Any non-zero mError counts as failure. A JSONException while building the
                    // reply is only logged, and the page then gets no answer.
                    if (response.mError == 0) {
                        getScoreUserInfo(args, cordovacallback, "0");
                    } else {
                        getScoreUserInfo(args, cordovacallback, "1");
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        });

        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        return false;
    }

    /**
     * errorType is compared ignoring case, and anything other than '1' takes the success branch.
     */
    private void getScoreUserInfo(JSONArray args, CordovaCallback callbackContext,
            String errorType) throws JSONException{
        JSONObject js = new JSONObject();
        if (errorType.equalsIgnoreCase("1")) {
            js.put("errorType", "1");
            callbackContext.success(js);
        } else {
            js.put("errorType", "0");
            WinUserInfo info = WinUserManager.getUserManager(mActivity).getUserInfo();
            if (info != null) {
                // Only the first address is reported; with an empty address list every receiver
                // field is an empty string.
                if (info.getAddresses().size() > 0) {
                    js.put("customerId", info.getAddresses().get(0).getCustomerId());
                    js.put("addressId", info.getAddresses().get(0).getAddressId());
                    js.put("receiverAddress", info.getAddresses().get(0).getAddress1());
                    js.put("receiverName", info.getAddresses().get(0).getLastName());
                    js.put("receiverProvince", info.getAddresses().get(0).getProvinceId());
                    js.put("receiverCity", info.getAddresses().get(0).getCityId());
                    js.put("receiverZip", (info.getAddresses().get(0).getZip()));
                    js.put("receiverMobile", info.getAddresses().get(0).getMobile());
                } else {
                    js.put("customerId", "");
                    js.put("addressId", "");
                    js.put("receiverAddress", "");
                    js.put("receiverName", "");
                    js.put("receiverProvince", "");
                    js.put("receiverCity", "");
                    js.put("receiverZip", "");
                    js.put("receiverMobile", "");
                }

                // pwd is sent as an empty string in both success branches.
                js.put("pwd", "");
                js.put("userScore", info.getTotalPoints());
                js.put("customerType", info.getCustomerType());
                js.put("apFlag", info.getApFlag());
                js.put("apRoutineFlag", info.getApRoutineFlag());
            }else {
                js.put("customerId", "");
                js.put("pwd", "");
                js.put("addressId", "");
                js.put("receiverAddress", "");
                js.put("receiverName", "");
                js.put("receiverProvince", "");
                js.put("receiverCity", "");
                js.put("receiverZip", "");
                js.put("receiverMobile", "");
                js.put("userScore", "");
                js.put("apFlag", "");
                js.put("apRoutineFlag", "");
            }

            // Called once per request on this branch, after every field has been put.
            callbackContext.success(js);
        }
    }

}
