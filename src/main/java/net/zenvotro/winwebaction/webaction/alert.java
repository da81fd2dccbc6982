/*
 * Shows native dialogs for a web page. The Cordova path shows a message dialog with the text at
 * index 0. The JS bridge path parses a JSON object, takes its getInterfaceInfo array and shows a
 * confirm dialog. Neither path sends a reply through the callback it receives.
 */
package net.zenvotro.winwebaction.webaction;

import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class alert extends BaseWebAction {

    private final static String TAG = alert.class.getSimpleName();

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {
        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
        // args.get(0) throws JSONException on an empty array, and cordova passes it on to its
        // caller.
        wdp.msgTxt = args.get(0).toString();
        WinDialogHelper.showMessageDialog(mActivity, wdp);

        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        // Expected layout is [message, title, [okText, cancelText]], so index 2 must itself be an
        // array holding at least two strings.
        JSONArray args = new JSONObject(data).getJSONArray("getInterfaceInfo");
        JSONArray array = args.getJSONArray(2);//三个参数
        WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
        wdp.titleTxt = args.getString(1);
        wdp.msgTxt = args.getString(0);
        wdp.okBtnTxt = array.getString(0);
        wdp.cancelBtnTxt = array.getString(1);
        WinDialogHelper.showConfirmDialog(mActivity, wdp);

        return true;
    }

}
