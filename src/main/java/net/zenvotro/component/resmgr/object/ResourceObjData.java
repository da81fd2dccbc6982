package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data fields of a node, read from the whole node JSON. A missing field reads as "".
 */
public class ResourceObjData {

    private static final String[] KEYS = {"resname", "resdesc", "reslongdesc", "sapcode", "spec", "jump",
            "resurl", "ressuburl", "showurl", "bgimage", "bgcolor", "titlecolor", "tipsurl", "guideurl", "guide",
            "dk", "ignore", "resfilter", "media", "price", "productcode", "serial", "serialdesc", "order",
            "category", "mix", "longpress", "tmallurl", "treecode", "ptreecode"};

    private final HashMap<String, String> mValues = new HashMap<String, String>();
    private final boolean mLeaf;

    /**
     * A node is a leaf when "leaf" is "1"; without "leaf", when it has no children in "items" or
     * "childtreecodelist".
     */
    public ResourceObjData(JSONObject object, Context context) throws JSONException {
        for (String key : KEYS) {
            mValues.put(key, object.optString(key));
        }
        if (object.has("leaf")) {
            mLeaf = "1".equals(object.getString("leaf"));
        } else {
            JSONArray items = object.optJSONArray("items");
            JSONArray childs = object.optJSONArray("childtreecodelist");
            mLeaf = (items == null || items.length() == 0) && (childs == null || childs.length() == 0);
        }
    }

    public String getName() {
        return mValues.get("resname");
    }

    public String getDesc() {
        return mValues.get("resdesc");
    }

    public String getLongDesc() {
        return mValues.get("reslongdesc");
    }

    /**
     * The target tree code for FC_REFER, or a code the screen compares with.
     */
    public String getSapCode() {
        return mValues.get("sapcode");
    }

    public String getSpec() {
        return mValues.get("spec");
    }

    public String getJump() {
        return mValues.get("jump");
    }

    public String getResUrl() {
        return mValues.get("resurl");
    }

    public String getResSubUrl() {
        return mValues.get("ressuburl");
    }

    public String getShowUrl() {
        return mValues.get("showurl");
    }

    public String getBgImage() {
        return mValues.get("bgimage");
    }

    public String getBgColor() {
        return mValues.get("bgcolor");
    }

    public String getTitleColor() {
        return mValues.get("titlecolor");
    }

    public String getTipsUrl() {
        return mValues.get("tipsurl");
    }

    public String getGuideUrl() {
        return mValues.get("guideurl");
    }

    public String getGuide() {
        return mValues.get("guide");
    }

    /**
     * "1" means the node needs a logged-in user.
     */
    public String getDefault() {
        return mValues.get("dk");
    }

    /**
     * "1" means the node is skipped and its first child is used instead.
     */
    public String getIgnore() {
        return mValues.get("ignore");
    }

    /**
     * The node's own news filter tags; the stored "filter" holds those of its whole subtree.
     */
    public String getFilter() {
        return mValues.get("resfilter");
    }

    public String getMedia() {
        return mValues.get("media");
    }

    /** @return the node's price, 0 when it has none */
    public float getPrice() {
        String price = mValues.get("price");
        return TextUtils.isEmpty(price) ? 0 : Float.parseFloat(price);
    }

    public String getProductCode() {
        return mValues.get("productcode");
    }

    public String getSerial() {
        return mValues.get("serial");
    }

    public String getSerialDesc() {
        return mValues.get("serialdesc");
    }

    public String getOrder() {
        return mValues.get("order");
    }

    public String getCategory() {
        return mValues.get("category");
    }

    public String getMix() {
        return mValues.get("mix");
    }

    public String getLongPress() {
        return mValues.get("longpress");
    }

    public String getTmallUrl() {
        return mValues.get("tmallurl");
    }

    public String getTreeCode() {
        return mValues.get("treecode");
    }

    public String getParentTreeCode() {
        return mValues.get("ptreecode");
    }

    public boolean isLeaf() {
        return mLeaf;
    }

    public boolean isequals(ResourceObjData that) {
        return that != null && mLeaf == that.mLeaf && mValues.equals(that.mValues);
    }

    @Override
    public int hashCode() {
        return 31 * mValues.hashCode() + (mLeaf ? 1 : 0);
    }
}
