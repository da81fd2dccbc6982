package net.zenvotro.wincrm.frame.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of a form template (394): {"itemkey", "itemname", "itemtype", "itemdatatype",
 * "itemvalue", "itemvaluelen", "required", "readonly", "itemoptions":[{"itemkey", "itemname",
 * "itemdesc"}]}. "required" and "readonly" are "1" for yes. The type and data type travel as the
 * names below; an unknown type reads as -1 and shows as a label.
 */
public class DocumentFormItem {

    /** Item types by number: 0 edit, 1 label, 2 radio, 3 check, 4 image, 5 rating, 6 photo. */
    private static final List<String> TYPES = Arrays.asList("edit", "label", "radio", "check", "image", "rating", "photo");

    /** Data types of an edit item by number. */
    private static final List<String> DATA_TYPES = Arrays.asList("text", "number", "phone", "email");

    public static class OptionItem {

        public String mId;

        public String mName;

        public String mDesc;
    }

    private String mKey;

    private String mName;

    private int mType;

    private int mDatatype;

    private String mValue;

    private int mValueLen;

    private boolean mRequired;

    private boolean mReadOnly;

    private List<OptionItem> mOptions = new ArrayList<OptionItem>();

    public DocumentFormItem(JSONObject json) {
        mKey = json.optString("itemkey");
        mName = json.optString("itemname");
        mType = TYPES.indexOf(json.optString("itemtype"));
        mDatatype = Math.max(0, DATA_TYPES.indexOf(json.optString("itemdatatype")));
        mValue = json.optString("itemvalue");
        mValueLen = json.optInt("itemvaluelen");
        mRequired = "1".equals(json.optString("required"));
        mReadOnly = "1".equals(json.optString("readonly"));
        JSONArray options = json.optJSONArray("itemoptions");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject js = options.optJSONObject(i);
            OptionItem option = new OptionItem();
            option.mId = js.optString("itemkey");
            option.mName = js.optString("itemname");
            option.mDesc = js.optString("itemdesc");
            mOptions.add(option);
        }
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public int getDatatype() {
        return mDatatype;
    }

    /**
     * The default answer of an edit item, the text of a label, the URL of an image, or where a
     * photo item takes pictures from (see DocumentPhotoView.PHOTOFROM_*).
     */
    public String getValue() {
        return mValue;
    }

    /**
     * The longest text of an edit item, the stars of a rating, the most photos of a photo item.
     */
    public int getValueLen() {
        return mValueLen;
    }

    public boolean getRequired() {
        return mRequired;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public List<OptionItem> getOptions() {
        return mOptions;
    }

    public String getTypeString(int type) {
        return TYPES.get(type);
    }

    public String getDataTypeString(int datatype) {
        return DATA_TYPES.get(datatype);
    }
}
