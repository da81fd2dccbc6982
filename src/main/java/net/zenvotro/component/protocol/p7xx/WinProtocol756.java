/*
 * Builds and posts the order request for protocol 756. The body holds one user id, a list of price
 * entries, and order-level fields copied from the first entry. Unlike the GET protocols around it,
 * it reports POST and overrides sendRequest. That override posts the body built by getRequestInfo
 * to the upload URL from mNaviHelper.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import java.util.List;

import net.zenvotro.component.protocol.p7xx.model.M764Response;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经销商转发
 */
public class WinProtocol756 extends WinProtocolBase {
    public static final String ISNEW = "isNew";

    public static final String USER = "userid";

    public static final String PRICE_TYPE_LIST = "pricetypeList";
    
    /**
     * Order-level product id taken from the constructor. It is distinct from PRODID, which keys
     * each entry's own id.
     */
    public static final String PROD_ID = "prodId";

    public static final String DEALERID = "dealerId";

    public static final String DEALERPRODCODE = "dealerProdCode";

    public static final String ISSELECTED = "isSelected";

    public static final String PRODID = "id";

    public static final String PRODNAME = "name";

    /**
     * Despite its name, this key is "isCommonChannelFlag" and carries each entry's
     * getIsCommonChannelFlag value.
     */
    public static final String PRODUNITNAME = "isCommonChannelFlag";
    
    public static final String PRODUNITPRICE = "price";

    public static final String STOCKSTATUS = "stockStatus";
    
    private String mUserId;

    private List<M764Response> mList;
    
    private String mProdId;
    
    private String mDealerId;

    public WinProtocol756(Context context, String userId, List<M764Response> ModelList,String prodId,String dealerId) {
        super(context);

        mUserId = userId;
        mList = ModelList;
        mProdId = prodId;
        mDealerId = dealerId;

        PROTOCOL_ID = 756;
    }

    @Override
    public int getProtocalType() {

        return POST;
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(USER, mUserId);
            JSONArray array = new JSONArray();
            // mList must be non-null. A null list throws inside the try and is logged by the broad
            // catch, leaving a body that holds only userid.
            for (int i = 0; i < mList.size(); i++) {
                M764Response json = mList.get(i);
                JSONObject jobj = new JSONObject();
                jobj.put(PRODID, json.getId());
                jobj.put(PRODNAME, json.getName());
                jobj.put(PRODUNITNAME,json.getIsCommonChannelFlag());
                jobj.put(PRODUNITPRICE,json.getPrice());
                // 订单级字段只取第一个商品的
                if(i == 0){
                	// With an empty list none of these five keys is sent, though isNew and an
                	// empty pricetypeList still are.
                	obj.put(DEALERPRODCODE, json.getDealerProdCode());
                    obj.put(ISSELECTED,json.getIsSelected());
                    obj.put(PROD_ID, mProdId);
                    obj.put(DEALERID,mDealerId); 
                    obj.put(STOCKSTATUS,json.getStockstatus());
                }
                array.put(jobj);
            }
            // isNew is always the literal "1".
            obj.put(ISNEW, "1");
            obj.put(PRICE_TYPE_LIST,array);
        } catch (Exception e) {
            WinLog.e(e);
        }
        // The final body is logged through WinLog.t before being returned.
        WinLog.t(obj.toString());
        return obj.toString();
    }

    @Override
    public void onResult(int reqCode, Response response, String extra) {

        if (response.mError == 0) {

        }
    }

    @Override
    public void sendRequest() {

        String uploadurl = mNaviHelper.getUploadUrl();

        byte[] crashcontent = null;

        // Posts with a null byte payload and a true flag. The JSON body is rebuilt here by calling
        // getRequestInfo.
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, uploadurl, getRequestInfo(), crashcontent, true);
    }

}
