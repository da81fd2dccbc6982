/*
 * Looks up products by barcode as protocol 439 and turns each object in the reply's products array
 * into a P439ProductInfo. getRequestInfo sends only the barcode. onResult appends the parsed items
 * to mProducts, and getResourceObjects returns that same list object.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.P439ProductInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按条形码查商品: {"barcode"}, 返回 {"products":[{"treecode","resname","resdesc","resurl","ressuburl",
 * "category","serial","serialDesc","prodcode","sapcode","guideurl","spec","price","guide","mix",
 * "resLongdesc","tmallurl"}]}.
 */
public class WinProtocol439 extends WinProtocolBase {

    private static final String BARCODE = "barcode";
    private static final String PRODUCTS = "products";

    private String mBarcode;
    /**
     * Created with the instance, so getResourceObjects never returns null. onResult only appends,
     * so a second successful reply on the same instance adds its products after the first.
     */
    private List<P439ProductInfo> mProducts = new ArrayList<P439ProductInfo>();

    public WinProtocol439(Context context, String barcode) {
        super(context);
        PROTOCOL_ID = 439;
        mBarcode = barcode;
    }

    /**
     * @return 查到的商品, 没有时为空列表
     */
    public List<P439ProductInfo> getResourceObjects() {
        return mProducts;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(BARCODE, mBarcode);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
        // An error reply leaves the list unchanged: empty, unless an earlier reply filled it.
        if (response.mError != 0) {
            return;
        }
        try {
            // optJSONArray returns null when products is missing or is not an array. The loop
            // condition then ends the loop at once, and the list stays empty.
            JSONArray array = new JSONObject(response.mContent).optJSONArray(PRODUCTS);
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject throws if an element is not an object. The catch below then stops
                // the loop but keeps the products already added; for example, [obj, 5, obj] yields
                // one product.
                JSONObject item = array.getJSONObject(i);
                P439ProductInfo info = new P439ProductInfo();
                // Each field falls back to null when its key is absent from the item.
                info.mTreenCode = item.optString("treecode", null);
                info.mResname = item.optString("resname", null);
                info.mResdesc = item.optString("resdesc", null);
                info.mResurl = item.optString("resurl", null);
                info.mResSuburl = item.optString("ressuburl", null);
                info.mCategory = item.optString("category", null);
                info.mSerial = item.optString("serial", null);
                info.mSerialDesc = item.optString("serialDesc", null);
                info.mProdcode = item.optString("prodcode", null);
                info.mSapcode = item.optString("sapcode", null);
                info.mGuideurl = item.optString("guideurl", null);
                info.mSpec = item.optString("spec", null);
                info.mPrice = item.optString("price", null);
                info.mGuide = item.optString("guide", null);
                info.mMix = item.optString("mix", null);
                info.mResLongdesc = item.optString("resLongdesc", null);
                info.mTmallurl = item.optString("tmallurl", null);
                // Added only after every field is read, so no half-filled entry reaches the list.
                mProducts.add(info);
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
