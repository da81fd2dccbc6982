/*
 * Builds a GET request for protocol 379 from the last op chosen and turns the reply into cached
 * Q&A data. A caller picks mineQuestion, hotQuestion or viewAnswer before the request is built.
 * onResult then either fills mAnswer and stores the raw answer, or parses the item list and swaps
 * it into QaDb.Mine or QaDb.Hot. The success flag of getResult or getAnswer shows which reply
 * arrived intact.
 */
package net.zenvotro.wincrm.frame.qa2;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.Item379;
import net.zenvotro.component.protocol.datamodle.Result379;
import net.zenvotro.component.protocol.datamodle.Result379ViewAnswer;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Questions and answers: {"userid", "op", "itemId"}, op "mine" (the user's questions), "hot" (the
 * hot list) or "answer" (one question, itemId). A list comes back as {"items":[Item379]} and
 * replaces the rows of its QaDb table; an answer as Result379ViewAnswer, which QaDb keeps too.
 */
public class WinProtocol379 extends WinProtocolBase {

    private static final String OP_MINE = "mine";
    private static final String OP_HOT = "hot";
    private static final String OP_ANSWER = "answer";

    private String mUserId;
    private String mOp;
    private String mItemId;
    private Result379 mResult = new Result379();
    private Result379ViewAnswer mAnswer = new Result379ViewAnswer();

    public WinProtocol379(String userId) {
        super();
        PROTOCOL_ID = 379;
        mUserId = userId;
    }

    public void mineQuestion() {
        mOp = OP_MINE;
    }

    public void hotQuestion() {
        mOp = OP_HOT;
    }

    public void viewAnswer(String itemId) {
        mOp = OP_ANSWER;
        // mItemId stays set after a later mineQuestion or hotQuestion, so it is sent with those
        // requests too.
        mItemId = itemId;
    }

    public Result379 getResult() {
        return mResult;
    }

    public Result379ViewAnswer getAnswer() {
        return mAnswer;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a request without viewAnswer
            // has no itemId and one without an op has no op.
            json.put("userid", mUserId);
            json.put("op", mOp);
            json.put("itemId", mItemId);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        if (response.mError != 0) {
            // On a server error neither result is touched, so success keeps its earlier value.
            return;
        }
        try {
            if (OP_ANSWER.equals(mOp)) {
                // Parsing comes before save, so a reply that does not parse is never cached.
                Json.from(response.mContent, mAnswer);
                QaDb.Answer.save(mItemId, response.mContent);
                mAnswer.success = true;
            } else {
                // Any op other than answer or mine, even none at all, lands in QaDb.Hot.
                JSONArray rows = new JSONObject(response.mContent).getJSONArray("items");
                List<Item379> items = new ArrayList<Item379>();
                for (int i = 0; i < rows.length(); i++) {
                    // getString gives each object element back as JSON text; one bad item throws
                    // before replaceAll, leaving the cached list unchanged.
                    items.add(Json.from(rows.getString(i), Item379.class));
                }
                (OP_MINE.equals(mOp) ? QaDb.Mine : QaDb.Hot).replaceAll(items);
                mResult.success = true;
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
