/*
 * Sends an empty JSON object to request pending server actions, and on a successful reply turns
 * each entry of the actions array into an ActionItemModel appended to mActions. onResult runs
 * before the callback, so callers read getActions from inside the callback. The list is not
 * cleared in this class, so entries from repeated replies on the same instance accumulate.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步: 取本账户待执行的服务器动作(501~503通知, 507提醒等), 每个动作服务器只下发一次. 请求 {}, 返回
 * {"actions":[{"type","actionId","hashcode","msg","page","pagetype","extras":{..}}]}.
 */
public class WinProtocol300 extends WinProtocolBase {

    private final List<ActionItemModel> mActions = new ArrayList<ActionItemModel>();

    public WinProtocol300(Context context) {
        super(context);
        PROTOCOL_ID = 300;
    }

    @Override
    public String getRequestInfo() {
        return new JSONObject().toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        // A nonzero error skips parsing and leaves the list unchanged, but the base listener still
        // calls the callback, so callers must check mError themselves.
        if (response.mError != 0) {
            return;
        }
        try {
            JSONArray actions = new JSONObject(response.mContent).optJSONArray("actions");
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject item = actions.getJSONObject(i);
                ActionItemModel action = new ActionItemModel();
                // A missing type becomes 0, while a missing pagetype on the next lines falls back
                // to PAGE_TYPE_TREECODE.
                action.mType = item.optInt("type");
                action.mActionId = item.optString("actionId", null);
                action.mHashCode = item.optString("hashcode", null);
                action.mMsg = item.optString("msg", null);
                action.mPage = item.optString("page", null);
                action.mPageType = item.optInt("pagetype", ActionItemModel.PAGE_TYPE_TREECODE);
                JSONObject extras = item.optJSONObject("extras");
                // extras is kept as its JSON text, or null when the key is absent or is not an
                // object.
                action.mStringExtras = extras == null ? null : extras.toString();
                mActions.add(action);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    /**
     * @return 服务器下发的动作, 按下发顺序
     */
    public List<ActionItemModel> getActions() {
        // Returns the live list, not a copy, so changes made by the caller are visible here.
        return mActions;
    }
}
