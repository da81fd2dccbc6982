/*
 * Jumps to a native page named by a tree code from a web page. The input is either a Cordova
 * argument array or a JS bridge JSON string whose getInterfaceInfo array has the same layout.
 * Index 0 is the tree code and index 1 is stored in TempData under that code. An optional index 2
 * is stored under code plus _arg3, and NaviTreecodeJump.doJump then opens the target. When index 1
 * is "0", NaviEngine.doJumpBack is called after the jump.
 */
package net.zenvotro.winwebaction.webaction;

import android.text.TextUtils;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class detailAction extends BaseWebAction {

    private final String TAG = detailAction.class.getSimpleName();

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {
        detailAction(args);
        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        detailAction(data);
        return true;
    }

    /**
     * Unwraps the getInterfaceInfo array, then follows the same steps as the array overload.
     */
    private void detailAction(String data) throws JSONException {
        JSONArray args = new JSONObject(data).getJSONArray("getInterfaceInfo");
        String treeCode = args.get(0).toString();
        if (TextUtils.isEmpty(treeCode)) {
            WinLog.t(TAG, "There is no producttreecode");
        } else {
            boolean finish = false;
            // With only the tree code (length 1), nothing is stored and no jump happens. A length
            // above 3 still jumps but skips the third value, since it is stored only at exactly 3.
            if (args.length() >= 2 ) {

                // 可选的第三个参数，按 treeCode + "_arg3" 保存
                if (args.length() == 3) {
                    TempData.put(treeCode + "_arg3", args.getString(2));
                }

                // 第二个参数为 "0" 时，跳转后关闭当前页
                if ("0".equals(args.getString(1))) {
                    finish = true;
                }

                // Written before doJump, so the values are in TempData when the target opens.
                // Example: ['P01','0'] stores '0' under P01, jumps, then calls doJumpBack.
                TempData.put(treeCode, args.get(1).toString());

                NaviTreecodeJump jump = new NaviTreecodeJump(mActivity);
                jump.doJump(treeCode);

                // Issued only after doJump, so the jump starts from the calling page first.
                if (finish) {
                    NaviEngine.doJumpBack(mActivity);
                }
            }
        }
    }

    /**
     * Cordova path, where args is already the argument array.
     */
    private void detailAction(JSONArray args) throws JSONException {
        String treeCode = args.get(0).toString();
        if (TextUtils.isEmpty(treeCode)) {
            WinLog.t(TAG, "There is no producttreecode");
        } else {
            boolean finish = false;
            if (args.length() >= 2 ) {

                // 可选的第三个参数，按 treeCode + "_arg3" 保存
                if (args.length() == 3) {
                    TempData.put(treeCode + "_arg3", args.getString(2));
                }

                // 第二个参数为 "0" 时，跳转后关闭当前页
                if ("0".equals(args.getString(1))) {
                    finish = true;
                }

                TempData.put(treeCode, args.get(1).toString());

                NaviTreecodeJump jump = new NaviTreecodeJump(mActivity);
                jump.doJump(treeCode);

                if (finish) {
                    NaviEngine.doJumpBack(mActivity);
                }
            }
        }
    }
}
