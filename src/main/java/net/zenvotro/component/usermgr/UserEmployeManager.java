/*
 * Fetches, caches and changes a user's employer list, and looks up identity entries, through the
 * server protocols 350, 171 and 170, reporting each outcome through a UserEmployerListener. The
 * employer list is cached per user as a JSON string under getKey(). getUserEmployers first replays
 * that cache, then asks the server and overwrites the cache with any non-empty reply. Add, update
 * and delete all go through optEmployer, which posts the change and then patches the cached list,
 * so later reads see it without a new fetch. Server replies and cached strings share the shape
 * {"items":[...]}.
 */
package net.zenvotro.component.usermgr;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zenvotro.component.R;
import net.zenvotro.component.protocol.datamodle.M171Response;
import net.zenvotro.component.protocol.datamodle.M350Response;
import net.zenvotro.component.protocol.p1xx.WinProtocol170;
import net.zenvotro.component.protocol.p1xx.WinProtocol171;
import net.zenvotro.component.protocol.p3xx.WinProtocol350;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEmployeManager {

    private static final String TAG = UserEmployeManager.class.getSimpleName();

    private Context mContext;

    /**
     * User whose employers are requested and whose cache key getKey builds; it is fixed for the
     * life of the manager.
     */
    private String mUserId;

    public UserEmployeManager(Context context, String userid) {
        mContext = context;
        mUserId = userid;
    }

    /**
     * On error 0 the items are parsed, giving an empty list if the body is empty or broken. Error
     * -1, and any code for which ErrorInfoConstants has a non-empty message, show a toast and
     * report -100.
     */
    public void getUserIdentity(String dictid, final UserEmployerListener<List<M350Response>> callback) {
        WinProtocol350 wpt350 = new WinProtocol350(mContext, dictid);
        wpt350.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String message) {
                if (response.mError == 0) {
                    List<M350Response> results = json2Identity(response.mContent);
                    callback.onSucc(results);
                } else if (response.mError == -1) {
                    WinToast.show(mContext, R.string.load_acvt_no_nw);
                    callback.onFail(-100, message);
                } else {
                    // Codes with a known message are shown here and collapsed to -100; codes
                    // without one reach the caller unchanged.
                    String msg = ErrorInfoConstants.getErrMsg(response.mError);
                    if (!TextUtils.isEmpty(msg)) {
                        WinToast.show(mContext, msg);
                        callback.onFail(-100, message);
                    } else {
                        callback.onFail(response.mError, message);
                    }
                }
            }
        });

        wpt350.sendRequest(true);
    }

    /**
     * onSucc may run twice: first with the cached list when it is non-empty, then with the server
     * result. On a server error, onFail follows any cached success already delivered.
     */
    public void getUserEmployers(final UserEmployerListener<List<M171Response>> callback) {

        List<M171Response> employers = getFromLocal();
        if (!employers.isEmpty()){
            callback.onSucc(employers);
        }
        WinProtocol171 wpt = new WinProtocol171(mContext, mUserId);
        wpt.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String message) {
                if (response.mError == 0) {
                    List<M171Response> results = json2Employers(response.mContent);
                    callback.onSucc(results);

                    // An empty or unparsable reply is still delivered but never overwrites the
                    // cache, so the last non-empty list survives.
                    if (results != null && !results.isEmpty()){
                        save2Local(response.mContent);
                    }

                } else {
                    callback.onFail(response.mError, message);
                }
            }
        });

        wpt.sendRequest(true);
    }

    /**
     * Passes 1; updEmployer passes 2 and delEmployer 3, and only 3 changes how the cached list is
     * patched.
     */
    public void addEmployer(M171Response employer, UserEmployerListener<M171Response> callback) {

        optEmployer(employer, 1, callback);
    }

    public void updEmployer(M171Response employer, UserEmployerListener<M171Response> callback) {

        optEmployer(employer, 2, callback);
    }

    public void delEmployer(M171Response employer, UserEmployerListener<M171Response> callback) {

        optEmployer(employer, 3, callback);
    }

    /**
     * On success the reply body is parsed as the changed employer and reported before the cache is
     * touched. The cached list is then read, patched by id and rewritten whole.
     */
    private void optEmployer(M171Response employer, final int opt, final UserEmployerListener<M171Response> callback) {
        WinProtocol170 wpt = new WinProtocol170(mContext, employer, mUserId, opt);
        wpt.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response resp, String message) {

                if (resp.mError == 0) {
                    M171Response epl = null;
                    try {
                        JSONObject json = new JSONObject(resp.mContent);
                        epl = new M171Response(json);

                        callback.onSucc(epl);

                        List<M171Response> epts = getFromLocal();
                        boolean isIn = false;
                        // Only the first cached entry with an equal id is replaced or removed;
                        // break stops the scan there.
                        for (int i = 0; i < epts.size(); i++){
                            if (epts.get(i).getId().equals(epl.getId())){
                                isIn = true;
                                if (opt == 3) {
                                    epts.remove(i);
                                } else {
                                    epts.set(i, epl);
                                }
                                break;
                            }
                        }

                        // Ids not yet cached are appended. An entry with a matching id is replaced,
                        // or removed on delete.
                        if (!isIn && opt != 3) {
                            epts.add(epl);
                        }

                        JSONArray array = new JSONArray();
                        for (M171Response tmp : epts) {
                            array.put(tmp.toJson());
                        }

                        JSONObject newJson = new JSONObject();
                        newJson.put("items", array);

                        // Rebuilding as {"items":[...]} keeps the cache in the shape
                        // json2Employers reads back.
                        save2Local(newJson.toString());
                    } catch (JSONException e) {
                        WinLog.e(e);
                        // epl is still null only if the reply itself failed to parse, so the
                        // caller gets onFail. A later error while rebuilding the cache is only
                        // logged, because onSucc has already run.
                        if (epl == null) {
                            callback.onFail(resp.mError, e.getMessage());
                        }
                    }

                } else {
                    callback.onFail(resp.mError, message);
                }
            }
        });

        wpt.sendPostRequest(true);
    }

    /**
     * 用户雇员关系
     */
    private void save2Local(String json) {
        UserMgrUtils.storeString(mContext, getKey(), json);
    }

    /**
     * Never returns null. Null or empty input, or a missing items array, gives an empty list; a
     * JSON error part-way keeps the entries read before it.
     */
    private List<M350Response> json2Identity(String jsonString) {
        List<M350Response> results350 = new ArrayList<M350Response>();

        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                JSONArray array = json.optJSONArray("items");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        results350.add(new M350Response(array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }

        return results350;
    }

    /**
     * Same rules as json2Identity, for employer entries.
     */
    private List<M171Response> json2Employers(String jsonString) {
        List<M171Response> results = new ArrayList<M171Response>();

        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                JSONArray array = json.optJSONArray("items");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        results.add(new M171Response(array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }

        return results;
    }

    /**
     * An empty or null stored string yields an empty list.
     */
    private List<M171Response> getFromLocal() {
        String jsonStr = UserMgrUtils.getStoredString(mContext, getKey());

        return json2Employers(jsonStr);
    }

    /**
     * Example: user id 42 gives key user_employers_42, so each user has a separate cache.
     */
    private String getKey() {
        return "user_employers_" + mUserId;
    }

    /**
     * onFail receives the server error code, or -100 from getUserIdentity when the error was
     * already shown as a toast.
     */
    public interface UserEmployerListener <T> {
        void onSucc(T t);

        void onFail(int code, String msg);
    }

}
