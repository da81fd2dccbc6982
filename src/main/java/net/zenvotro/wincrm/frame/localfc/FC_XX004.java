/*
 * Opens a questionnaire by tree code unless a shared flag says it was already submitted. When the
 * "rfshxl_show_question" flag, which defaults to true, is false, execute shows a repeat-commit
 * message. Otherwise it sends protocol 205 and, on success, parses a treeCode from the JSON
 * response and jumps to it. Error code -1 shows a no-network toast, and other codes show a mapped
 * message or a generic one. The progress-dialog helpers share one static dialog and depend on
 * mAcvt, so they must be called after execute has set it.
 */
package net.zenvotro.wincrm.frame.localfc;

import android.app.Activity;
import android.text.TextUtils;

import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.p2xx.WinProtocol205;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rfshxl问卷
 *
 */
public class FC_XX004 extends WinUnProguard implements WinLocalFCHelper.LocalFCExecutor {

    /**
     * Because the field is static, one dialog is shared by every instance and stays referenced
     * until hideProgressDialog clears it.
     */
    private static WinCrmProgressDialog mProgressDialog;
    /**
     * Set by execute. showProgressDialog and hideProgressDialog dereference it, so calling either
     * before execute throws a NullPointerException.
     */
    private Activity mAcvt;
    /**
     * Holds the tree code from the most recent successful response.
     */
    private String treeCode;

    @Override
    public boolean execute(final Activity acvt, final ResourceObject ro) {
        mAcvt = acvt;

        // A missing flag counts as true, so the questionnaire is requested by default.
        if (!WinBaseShared.getBooleanShared(acvt, "rfshxl_show_question", true)) {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.titleTxt = acvt.getString(R.string.notice);
            wdp.msgTxt = acvt.getString(R.string.repeat_commit);
            wdp.okBtnTxt = acvt.getString(R.string.confirm);
            WinDialogHelper.showMessageDialog(acvt, wdp);
            WinLog.t();
        } else {
            String userid = "userid";
            WinProtocol205 wpt205 = new WinProtocol205(acvt, userid);
            wpt205.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int type, Response response, String message) {
                    if (response.mError == 0) {
                        try {
                            JSONObject json = new JSONObject(response.mContent);
                            // getString throws JSONException when the key is missing. The catch
                            // logs it, and no jump happens.
                            treeCode = json.getString("treeCode");
                            // An empty tree code skips the jump without any message.
                            if (!"".equals(treeCode)) {
                                new NaviTreecodeJump(acvt).doJump(treeCode);
                            }
                        } catch (JSONException e) {
                            WinLog.e(e);
                        }
                    } else if (response.mError == -1) {
                        WinToast.show(acvt, R.string.load_acvt_no_nw);
                    } else {
                        String msg = ErrorInfoConstants.getErrMsg(response.mError);
                        // When no message is mapped for the code, the generic request-error text
                        // is shown instead.
                        if (TextUtils.isEmpty(msg)) {
                            WinToast.show(acvt, R.string.mall_request_error);
                        } else {
                            WinToast.show(acvt, msg);
                        }
                    }
                }
            });
            wpt205.sendRequest(true);
        }

        return true;
    }

    public void showProgressDialog() {
        // runOnUiThread lets this helper be called from any thread.
        mAcvt.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog == null) {
                    Activity activity = mAcvt;
                    // Walks up to the top-level parent so the dialog attaches to the outermost
                    // activity, which matters when the activity is embedded in another.
                    while (activity.getParent() != null) {
                        activity = activity.getParent();
                    }
                    int resid = UtilsResource
                            .getStringResIdByName("start_activity_waiting");
                    // A zero id is treated as not found, and the fallback builds the dialog with
                    // empty title and message strings.
                    if (resid != 0) {
                        mProgressDialog = new WinCrmProgressDialog(activity, 0, resid);
                    } else {
                        mProgressDialog = new WinCrmProgressDialog(activity, "",
                                "");
                    }

                }

                if (!mProgressDialog.isShowing()) {
                    // show() can throw if the window is no longer valid. The exception is logged
                    // and the dialog stays hidden.
                    try {
                        mProgressDialog.show();
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }
            }
        });
    }

    public void hideProgressDialog() {
        mAcvt.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skips dismissal while the activity is finishing, which leaves the static dialog
                // set.
                if (mAcvt != null && !mAcvt.isFinishing()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        // Clearing the field makes the next show build a fresh dialog for the
                        // current activity.
                        mProgressDialog = null;
                    }
                }
            }
        });
    }
}
