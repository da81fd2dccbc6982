/*
 * Turns one M770Request into the JSON body of a GET request for protocol 770. getRequestInfo hands
 * the request to m770Req2Json, which copies fourteen scalar fields by name. When present, it then
 * adds two brand lists, each written as an array of {brandCode, brandName} objects.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M770Request;
import net.zenvotro.component.protocol.p7xx.model.SelectdBrand;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Winprotocol770 extends WinProtocolBase {

    public static final String BRANDCODE = "brandCode";
    public static final String BRANDNAME = "brandName";
    private M770Request mReq;

    public Winprotocol770(Context c, M770Request req) {
        super(c);
        PROTOCOL_ID = 770;
        mReq = req;
    }

    @Override
    public void onResult(int action, Response response, String requestInfo) {

    }

    /**
     * Passes any JSONException up to getRequestInfo instead of logging it here. r must not be
     * null, because r.opType is read first and a NullPointerException is not caught by the caller.
     */
    private JSONObject m770Req2Json(M770Request r) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("opType", r.opType);
        item.put("orgId", r.orgId);
        item.put("bid", r.bid);
        item.put("blankName", r.blankName);
        item.put("blankSmartName", r.blankSmartName);
        item.put("buserName",r.buserName);
        item.put("bussinessRegName",r.bussinessRegName);
        item.put("crcId",r.crcId);
        item.put("legalPerson",r.legalPerson);
        item.put("poiId",r.poiId);
        item.put("customerId", r.customerId);
        item.put("zhangHao", r.zhangHao);
        item.put("carPopulation", r.carPopulation);
        item.put("busAccessNameNum", r.busAccessNameNum);

        // A null list leaves the "selectdBrand" key out entirely, while an empty list yields an
        // empty array.
        if (r.selectdBrand != null) {
            JSONArray selectdBrandArray = new JSONArray();
            boolean isAdd = false;
            SelectdBrand unity;
            JSONObject info;

            for (int i = 0; i < r.selectdBrand.size(); i++) {
                unity = r.selectdBrand.get(i);
                isAdd = unity.isAdd;
                info = new JSONObject();
                info.put(BRANDCODE, unity.brandCode);
                info.put(BRANDNAME, unity.brandName);

                // Only brands whose isAdd is false are kept. For [{A, isAdd=false}, {B,
                // isAdd=true}] the array holds one entry, for A. The info object is still built
                // for skipped brands but then discarded.
                if (!isAdd) {
                    selectdBrandArray.put(info);
                }
            }

            item.put("selectdBrand", selectdBrandArray);
        }

        // Unlike selectdBrand, every entry here is written, with no isAdd check. A null list again
        // omits the key.
        if (r.unSelectdBrand != null) {
            JSONArray unSelectdBrandArray = new JSONArray();
            SelectdBrand unity;
            JSONObject info;

            for (int i = 0; i < r.unSelectdBrand.size(); i++) {
                unity = r.unSelectdBrand.get(i);
                info = new JSONObject();
                info.put(BRANDCODE, unity.brandCode);
                info.put(BRANDNAME, unity.brandName);
                unSelectdBrandArray.put(info);
            }

            item.put("unSelectdBrand", unSelectdBrandArray);
        }

        return item;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // If m770Req2Json throws, the assignment never happens and json keeps the empty object
            // created above, so the body becomes "{}".
            json = m770Req2Json(mReq);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
