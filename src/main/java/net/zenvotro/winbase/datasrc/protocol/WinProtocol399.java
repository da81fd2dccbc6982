/*
 * Builds the JSON request body for protocol 399, which is sent as a GET. getRequestInfo either
 * serialises a supplied DataSrcEntity as it is or, when none was given, assembles fields chosen by
 * the datasrc string. In that second case setDatasrc, and usually setmCustomerId, must be called
 * before the request is built. Each constructor fills only the fields that one query type reads:
 * the page constructor feeds the paged brand-dealer query and the int constructor feeds the
 * store-detail query.
 */
package net.zenvotro.winbase.datasrc.protocol;

import android.content.Context;

import java.util.Locale;

import net.zenvotro.winbase.datasrc.entity.DataSrcEntity;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol399 extends WinProtocolBase {

    private String mCustomerId;

    private String datasrc;

    private int dealerId;

    private String op;
    private String curpage;
    private String pagesize;

    private DataSrcEntity mDataSrc;

    public String getmCustomerId() {
        return mCustomerId;
    }

    public void setmCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public String getDatasrc() {
        return datasrc;
    }

    public void setDatasrc(String datasrc) {
        this.datasrc = datasrc;
    }

    /**
     * Paged form: op becomes "2" and the page size is fixed at "20". Only the
     * CRM_STORE_BRAND_DEALER branch reads these values.
     */
    public WinProtocol399(Context context, String curpage) {
        this(context);
        op = "2";
        this.curpage = curpage;
        pagesize = "20";
    }

    /**
     * The STORE_DETAIL branch sends this id as storeId.
     */
    public WinProtocol399(Context context, int dealerId) {
        this(context);
        this.dealerId = dealerId;
    }

    public WinProtocol399(Context context, DataSrcEntity dataSrc) {
        super(context);
        PROTOCOL_ID = 399;
        this.mDataSrc = dataSrc;
    }

    public WinProtocol399(Context context) {
        super(context);
        PROTOCOL_ID = 399;
    }

    @Override
    public void onResult(int reqID, Response resp, String msg) {

    }


    @Override
    public String getRequestInfo() {
        // A supplied entity overrides every other field, including datasrc.
        if (mDataSrc != null) {
            return mDataSrc.toJsonObject().toString();
        }
        JSONObject json = new JSONObject();
        try {
            // datasrc is dereferenced here, so it must be set when no entity was given. A value
            // matching none of the three branches yields an empty object "{}".
            if (datasrc.equals("DEALER_PRICETYPE")) {
                json.put("datasrc", datasrc);
                json.put("customer_id", mCustomerId);
                // This branch always sends op "1", whatever the op field holds.
                json.put("op", "1");
            } else if (datasrc.equals("CRM_STORE_BRAND_DEALER")) {
                json.put("datasrc", datasrc);
                json.put("customer_id", mCustomerId);
                json.put("op", op);
                // Only a default locale whose language is "zh" selects zh_CN; every other language
                // falls back to en_US.
                if (Locale.getDefault().getLanguage().equals("zh")) {
                    json.put("lang", "zh_CN");
                } else {
                    json.put("lang", "en_US");
                }
                json.put("pagesize", pagesize);
                json.put("page", curpage);
            } else if (datasrc.equals("STORE_DETAIL")) {
                json.put("datasrc", datasrc);
                json.put("customer_id", mCustomerId);
                // Concatenating with "" turns the int id into a string, e.g. 42 becomes "42". The
                // id stays 0 when the int constructor was not used.
                json.put("storeId", "" + dealerId);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and any fields already put are still returned.
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
