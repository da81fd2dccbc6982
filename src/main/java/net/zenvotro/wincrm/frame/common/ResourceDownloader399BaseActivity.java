/*
 * Subclasses implement two hooks. initBeforeResourceDownloadSuccess runs first, before the request
 * is built. on399ResourceDownloadSuccess is posted to the UI thread after both success and
 * failure, once mData399Entity has been filled from fresh or cached JSON. A subclass may set
 * mDataSrc, or add fields through getM399RequestJson, before the request is sent.
 */
package net.zenvotro.wincrm.frame.common;

import android.os.Bundle;
import android.text.TextUtils;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.datasrc.entity.Data399Entity;
import net.zenvotro.winbase.datasrc.entity.DataSrcEntity;
import net.zenvotro.winbase.datasrc.protocol.WinProtocol399;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After the resources download, sends a 399 request. When there is a user, each successful response
 * is cached under the user id plus the data source, and that cache is used when the request fails.
 */
public abstract class ResourceDownloader399BaseActivity extends ResourceDownloaderBaseActivity {

    /**
     * Read once in onCreate. When it is null, no customer id is sent and no cache is read or
     * written.
     */
    public WinUserInfo mUserInfo;
    /**
     * Created once in onCreate and reused for each send; the fields put here overwrite any earlier
     * values under the same keys.
     */
    private JSONObject m399RequestJson;
    private String m399Json;
    protected Data399Entity mData399Entity;
    protected String mDataSrc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mData399Entity = new Data399Entity();
        this.m399RequestJson = new JSONObject();
        this.mUserInfo = WinUserManager.getUserManager(this).getUserInfo();
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // If either step throws a JSONException, it is only logged and no request is sent, so
        // neither subclass hook result follows.
        try {
            initBeforeResourceDownloadSuccess();
            send399Request();
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    private void send399Request() throws JSONException {
        if (this.mUserInfo != null && !TextUtils.isEmpty(this.mUserInfo.getId()))
            this.m399RequestJson.put("customer_id", this.mUserInfo.getId());

        // Falls back to the resource's code only when no data source was set beforehand.
        if(TextUtils.isEmpty(this.mDataSrc))
            this.mDataSrc = this.mResObj.getResData().getSapCode();

        this.m399RequestJson.put("datasrc", this.mDataSrc);
        this.m399RequestJson.put("op", "1");
        this.showProgressDialog();

        WinProtocol399 protocol399 = new WinProtocol399(this, DataSrcEntity.creatByJsonObject(this.m399RequestJson));
        protocol399.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int protocol, Response response, String data) {
                hideProgressDialog();
                if (response.mError == 0) {
                    m399Json = response.mContent;
                    if (mUserInfo != null)
                        UtilsSharedPreference.setStringValue(mActivity, mUserInfo.getId() + mDataSrc, m399Json);
                    // Parsing happens on the callback's thread, before the UI-thread hook is
                    // posted.
                    parseData399Json(m399Json);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            on399ResourceDownloadSuccess();
                        }
                    });
                } else {
                    // fall back to the last cached response
                    m399Json = mUserInfo == null ? null
                            : UtilsSharedPreference.getStringValue(mActivity, mUserInfo.getId() + mDataSrc);
                    // When the cache is empty, the entity keeps whatever it held before, and the
                    // success hook is still called.
                    if (!TextUtils.isEmpty(m399Json))
                        parseData399Json(m399Json);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            on399ResourceDownloadSuccess();
                            String strErrMsg = ErrorInfoConstants.getErrMsg(response.mError);
                            if (TextUtils.isEmpty(strErrMsg)) {
                                // Falls back to a generic request-error string when the error code
                                // has no message.
                                strErrMsg = getString(R.string.mall_request_error);
                            }
                            WinToast.show(mActivity, strErrMsg);
                        }
                    });
                }

            }
        });
        protocol399.sendRequest(true);
    }

    public JSONObject getM399RequestJson() {
        return m399RequestJson;
    }

    /**
     * Fills the existing entity in place; parse errors are logged, and fields set before the
     * failure are kept.
     */
    private void parseData399Json(String string) {
        try {
            Json.from(string, mData399Entity);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    protected abstract void on399ResourceDownloadSuccess();

    protected abstract void initBeforeResourceDownloadSuccess();
}
