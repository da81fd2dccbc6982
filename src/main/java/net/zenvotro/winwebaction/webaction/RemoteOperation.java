/*
 * Handles a remote-operation command from a Cordova page. It reads five strings from positions 1
 * to 5 of the argument array and sends them with the current user's id through WinProtocol344. It
 * then reports the protocol's result status to the page through the inherited mCordovaCallback.
 * The jsbridge path is not handled and returns false.
 */
package net.zenvotro.winwebaction.webaction;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.protocol.p3xx.WinProtocol344;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title RemoteOperation 远程操作指令
 */
public class RemoteOperation extends BaseWebAction {

    private final static String TAG = RemoteOperation.class.getSimpleName();

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {
        // True is returned even when args is too short and nothing is sent.
        remoteOperation(args);
        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        return false;
    }

    private void remoteOperation(JSONArray args) throws JSONException {
        // At least six entries are needed, and index 0 is never read here. For example, an array
        // of length 5 skips the request and sends no reply to the page.
        if (args != null && args.length() > 5) {
            String remoteuserid = args.get(1).toString();
            String website = args.get(2).toString();
            String optype = args.get(3).toString();
            String taskId = args.get(4).toString();
            String taskstatus = args.get(5).toString();

            // The vararg tail is website, remoteuserid, optype, which taskdoing reads as website,
            // cmuser and type in that order.
            taskdoing(taskId, taskstatus, website, remoteuserid, optype);
        }
    }

    /**
     * A JSONException from put is only logged, and success is still called with the object as it
     * stands.
     */
    public void onResult(String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("taskstatus", result);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        mCordovaCallback.success(json);
    }

    public void taskdoing(String code, String status, String... jump) {
        WinUserInfo userInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
        String website, cmuser, type;
        // With no extra arguments all three values become empty strings; otherwise indices 0 to 2
        // are read as website, cmuser and type.
        if (jump.length==0) {
            website = cmuser = type = "";
        } else {
            website = jump[0];
            cmuser = jump[1];
            type = jump[2];
        }
        // Declared final so the anonymous callback below can read its result.
        final WinProtocol344 mWinProtocol344 = new WinProtocol344(userInfo.getId(), code, status, website, cmuser, type);
        mWinProtocol344.setCallback(new WinProtocolBase.onResultCallback(){
            @Override
            public void onProtocolResult(int type, Response response, String message) {
                // The type, response and message values are ignored, so getResult().status is
                // reported whatever the outcome.
                onResult(mWinProtocol344.getResult().status);
            }
        });

        // The callback must be set before this call, since the result arrives only through it.
        mWinProtocol344.sendRequest(true);

    }
}
