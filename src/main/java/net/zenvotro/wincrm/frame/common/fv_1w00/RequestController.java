package net.zenvotro.wincrm.frame.common.fv_1w00;

import android.content.Context;

import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.p1xx.WinProtocol134;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

/**
 * Loads the BA profile of the current account (protocol 134) for the BA header views. One listener
 * at a time: the view set last gets the result, on the request's thread.
 */
public class RequestController {

    private static RequestController sInstance;

    private OnGetUserResult mOnGetUserResult;

    public interface OnGetUserResult {
        void onGetSuccess(BainfoModel bf);

        void onGetFailed();
    }

    public static synchronized RequestController getInstance() {
        if (sInstance == null) {
            sInstance = new RequestController();
        }
        return sInstance;
    }

    public void setOnGetUserResult(OnGetUserResult listener) {
        mOnGetUserResult = listener;
    }

    /**
     * Requests the profile of the account's baid and reports it to the listener.
     */
    public void getmOnGetUserResult(final Context context) {
        WinProtocol134 protocol = new WinProtocol134(context.getApplicationContext(),
                AccountHelper.getInstance(context).getBaid(null));
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String msg) {
                OnGetUserResult listener = mOnGetUserResult;
                if (listener == null) {
                    return;
                }
                if (response.mError == 0) {
                    listener.onGetSuccess(new BainfoModel(response.mContent, context));
                } else {
                    listener.onGetFailed();
                }
            }
        });
        protocol.sendRequest(true);
    }
}
