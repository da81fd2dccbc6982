/*
 * Builds the protocol 370 request for a paged push-message query and parses its reply. The
 * constructor fixes credentials and paging. setFilter must be called before getRequestInfo builds
 * the body, and setIsMsgBox before onResult runs. getRequestInfo serializes these fields into one
 * JSON object, and onResult keeps the parsed Result370PushMsg for getResult.
 */
package net.zenvotro.component.protocol.p3xx;

import android.content.Context;

import net.zenvotro.component.protocol.datamodle.Result370PushMsg;
import net.zenvotro.component.pushmessagemanager.db.PushMsgDBOperation;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 推送消息列表: {"user","pwd","curpage","totalcount","mobile","filter"}(filter 为机构代码),
 * 返回 Result370PushMsg: {"curpage","totalpage","totalcount","msgid","items":[Item370PushMsg]}.
 * 消息盒子定时查询(setIsMsgBox)没有回调, 收到的消息直接存入本地消息库.
 */
public class WinProtocol370 extends WinProtocolBase {

    private static final String USER = "user";
    private static final String PWD = "pwd";
    private static final String CURPAGE = "curpage";
    private static final String TOTALCOUNT = "totalcount";
    private static final String MOBILE = "mobile";
    private static final String FILTER = "filter";

    private String mUser;
    private String mPwd;
    private int mCurpage;
    private int mTotalCount;
    private String mMobile;
    private String mFilter;
    private boolean mIsMsgBox;
    /**
     * Null until a reply with mError == 0 arrives, and replaced by each later successful reply.
     */
    private Result370PushMsg mResult;

    public WinProtocol370(Context context, String user, String pwd, int curpage, int totalCount, String mobile) {
        super(context);
        PROTOCOL_ID = 370;
        mUser = user;
        mPwd = pwd;
        mCurpage = curpage;
        mTotalCount = totalCount;
        mMobile = mobile;
    }

    public void setFilter(String orgCode) {
        mFilter = orgCode;
    }

    /**
     * Read only in onResult. With true, each successful reply's items are written to the local
     * message database.
     */
    public void setIsMsgBox(boolean isMsgBox) {
        mIsMsgBox = isMsgBox;
    }

    /**
     * @return 成功时的结果, 否则为 null
     */
    public Result370PushMsg getResult() {
        return mResult;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(USER, mUser);
            json.put(PWD, mPwd);
            json.put(CURPAGE, mCurpage);
            json.put(TOTALCOUNT, mTotalCount);
            json.put(MOBILE, mMobile);
            // If setFilter was never called, mFilter is null. JSONObject.put drops a key whose
            // value is null, so then no filter is sent.
            json.put(FILTER, mFilter);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        // On any nonzero error code, mResult keeps its previous value. That is null if no earlier
        // reply succeeded.
        if (response.mError != 0) {
            return;
        }
        mResult = new Result370PushMsg(response.mContent);
        // Only message-box polls persist items. A null item list is skipped, so savePushMsgs is
        // never handed null.
        if (mIsMsgBox && mResult.getItems() != null) {
            PushMsgDBOperation.getInstance().savePushMsgs(mResult.getItems());
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
