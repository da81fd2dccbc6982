/*
 * Sends user requests through the box's CGI. Each public method builds a JSON object of request
 * fields, and send runs one GET on a new thread with the numeric type and the URL-encoded JSON,
 * then hands the reply's UTF-8 text to the listener. One instance per process is created lazily
 * from the application context. Calls share no other state, so requests can overlap and their
 * callbacks may arrive in any order.
 */
package net.zenvotro.component.usermgr;

import android.content.Context;

import java.net.URLEncoder;

import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连着盒子(盒子代理)时, 用户类请求经盒子的 CGI 转发: GET cgi?type=&lt;type&gt;&amp;info=&lt;JSON&gt;,
 * 应答为 JSON 文本 {"info": ...}. 结果在新线程中交给回调, 失败时 error 为 -1, result 为 null.
 */
public class UserBoxManager {

    private static final String TAG = UserBoxManager.class.getSimpleName();

    /**
     * Sent as the type query parameter; send passes the same value back as the first argument of
     * onResult.
     */
    private static final int TYPE_MODIFY_PWD = 11107;
    private static final int TYPE_PUSH_MSG = 11370;

    private static UserBoxManager sInstance;

    /**
     * Application context, so the singleton holds no activity; it is used only for the network
     * call.
     */
    private Context mContext;

    private UserBoxManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads asking at once cannot create two instances; only the first
     * caller's context is kept.
     */
    public static synchronized UserBoxManager getUserBoxManager(Context context) {
        if (sInstance == null) {
            sInstance = new UserBoxManager(context);
        }
        return sInstance;
    }

    /**
     * 经盒子取推送消息(370), 应答的 info 为 370 的结果 JSON 文本
     */
    public void sendMsg11370(String user, String pwd, int totalCount, int curpage,
            BoxProtocolBase.IResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user", user);
            json.put("pwd", pwd);
            json.put("curpage", curpage);
            json.put("totalcount", totalCount);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        send(TYPE_PUSH_MSG, json.toString(), listener);
    }

    /**
     * 经盒子修改密码(107), 应答的 info 为 {"errorCode", "msg"}
     */
    public void modifyPwd11107(String userId, String oldPwd, String newPwd,
            BoxProtocolBase.IResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("customerId", userId);
            json.put("oldPwd", oldPwd);
            json.put("newPwd", newPwd);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        send(TYPE_MODIFY_PWD, json.toString(), listener);
    }

    private void send(final int type, final String info, final BoxProtocolBase.IResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on every failure (no data, an encoding error or a network exception),
                // and onResult then reports error -1.
                String result = null;
                try {
                    // 盒子代理只用于走 SSL 的盒子分组(WinBaseAppConfig.isBoxPrxoy)
                    String url = BoxUtils.BOX_APP_CGI_SSL + "?type=" + type + "&info="
                            + URLEncoder.encode(info, "UTF-8");
                    byte[] data = new UtilsNetwork().getDataByGet(mContext, url);
                    // A null reply leaves result null, so the listener gets -1 even though no
                    // exception was thrown.
                    if (data != null) {
                        result = new String(data, "UTF-8");
                    }
                } catch (Exception e) {
                    WinLog.e(e);
                }
                WinLog.t(TAG, "box type " + type + " result " + (result != null));
                // Runs on this worker thread, not the main thread, so a listener that updates
                // views must switch threads itself.
                listener.onResult(type, result == null ? -1 : 0, result);
            }
        }).start();
    }
}
