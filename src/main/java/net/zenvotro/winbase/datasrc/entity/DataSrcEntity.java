/*
 * Wraps a JSONObject that serves both as the request parameters for a named data source and as the
 * form stored in CRM_DATA_SRC. Static factories build one object per source: each sets datasrc, op
 * and lang, and most also add a customer id, while barcodeCheck adds a barcode as well.
 * creatByJsonObject wraps an object read back from storage. Getters use optString, so a missing
 * key reads as "" unless a default is passed. lang comes from getLocaleLanguage.
 */
package net.zenvotro.winbase.datasrc.entity;

import java.util.Locale;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSrcEntity {

    public static final String SRC_ERROR_CODE = "CRM_ERROR_CODE";

    public static final String KEY_DATASRC = "datasrc";

    public static final String KEY_PAGE = "page";

    public static final String KEY_PAGESIZE = "pagezise";

    public static final String KEY_LANG = "lang";

    public static final String KEY_OP = "op";

    public static final String KEY_UPDATED = "updated";

    public static final String KEY_LIST = "list";

    public static final String LANG_ZH = "zh_CN";

    public static final String LANG_EN = "en_US";

    public static final String BARCODE_CHECK = "BARCODE_CHECK";

    public static final String PROD_BARCODE = "PROD_BARCODE";

    public static final String CUSTOMER_ID = "customer_id";

    public static final String CUSTOMER_SETTING_LIST = "CUSTOMER_SETTING_LIST";

    /**
     * The op values are strings here; the factories store them as JSON strings.
     */
    public static final String OP_PAGING = "2";

    public static final String OP_NON_PAGING = "1";

    public static final String MPOS_PARAM = "MPOS_PARAM";

	/**
	 * Every accessor reads or writes this object, and toJsonObject hands out the same instance, so
	 * a caller's edits to it change the entity.
	 */
	private JSONObject mJsonObject = new JSONObject();

    /**
     * Private, so entities come only from the static factories below.
     */
    private DataSrcEntity() {
    }

    public JSONObject toJsonObject() {
        return mJsonObject;
    }

    public String getDataSrc() {
        return mJsonObject.optString(KEY_DATASRC);
    }

    public String getUpdated() {
        return mJsonObject.optString(KEY_UPDATED);
    }

    /**
     * A null or empty value removes the key rather than storing "", so the saved JSON carries no
     * "updated" entry.
     */
    public void setUpdated(String updated) {
        try {
            if(updated == null || "".equals(updated)) {
                mJsonObject.remove(KEY_UPDATED);
            } else {
                mJsonObject.put(KEY_UPDATED, updated);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    public String getValue(String key) {
        return mJsonObject.optString(key);
    }

    public String getValue(String key, String defaultValue) {
        return mJsonObject.optString(key, defaultValue);
    }

    /**
     * Puts the value under the key, overwriting any earlier one.
     */
    public void getSetValue(String key, String value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    /**
     * Stores a JSON number, which getValue reads back as a string, for example 5 as "5".
     */
    public void getSetValue(String key, int value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    /**
     * Wraps the given object without copying it, so later changes through the entity also change
     * that object.
     */
    public static DataSrcEntity creatByJsonObject(JSONObject jsonObj) {
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        dataSrcEntity.mJsonObject = jsonObj;
        return dataSrcEntity;
    }

    /**
     * Used by DataSrcManager for the error-code source. The new object has no "updated" key, so a
     * saved replacement starts without one.
     */
    public static DataSrcEntity creatErrorCodeSrc() {
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        JSONObject jsonObject = dataSrcEntity.mJsonObject;
        try {
            jsonObject.put(KEY_DATASRC, SRC_ERROR_CODE);
            jsonObject.put(KEY_OP, OP_NON_PAGING);
            jsonObject.put(KEY_LANG, getLocaleLanguage());
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return dataSrcEntity;
    }

    /**
     * Adds the barcode under PROD_BARCODE and the customer under customer_id.
     */
    public static DataSrcEntity barcodeCheck(String barcode, String customerId) {
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        JSONObject jsonObject = dataSrcEntity.mJsonObject;
        try {
            jsonObject.put(KEY_DATASRC, BARCODE_CHECK);
            jsonObject.put(KEY_OP, OP_NON_PAGING);
            jsonObject.put(KEY_LANG, getLocaleLanguage());
            jsonObject.put(PROD_BARCODE, barcode);
            jsonObject.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return dataSrcEntity;
    }

    /**
     * Builds the MPOS_PARAM request parameters for the given customer.
     */
    public static DataSrcEntity mposUrlCallBack(String customerId) {
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        JSONObject jsonObject = dataSrcEntity.mJsonObject;
        try {
            jsonObject.put(KEY_DATASRC, MPOS_PARAM);
            jsonObject.put(KEY_OP, OP_NON_PAGING);
            jsonObject.put(KEY_LANG, getLocaleLanguage());

            jsonObject.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return dataSrcEntity;
    }

    /**
     * Same shape as mposUrlCallBack, but for the CUSTOMER_SETTING_LIST source.
     */
    public static DataSrcEntity customerSettingListCallBack(String customerId)
    {
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        JSONObject jsonObject = dataSrcEntity.mJsonObject;
        try {
            jsonObject.put(KEY_DATASRC, CUSTOMER_SETTING_LIST);
            jsonObject.put(KEY_OP, OP_NON_PAGING);
            jsonObject.put(KEY_LANG, getLocaleLanguage());

            jsonObject.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return dataSrcEntity;
    }

    public static DataSrcEntity getBrandEntity(String customerId){
    DataSrcEntity dataSrcEntity = new DataSrcEntity();
    JSONObject jsonObject = dataSrcEntity.mJsonObject;
    try {

        // The source name is a literal here, not one of the class constants.
        jsonObject.put(KEY_DATASRC, "ARTICLE_LIST");
        jsonObject.put(KEY_OP, OP_NON_PAGING);
        jsonObject.put(KEY_LANG, getLocaleLanguage());

        jsonObject.put(CUSTOMER_ID, customerId);
    } catch (JSONException e) {
        WinLog.e(e);
    }
    return dataSrcEntity;
}

    public static DataSrcEntity getLsrInstall(String customerId){
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        JSONObject jsonObject = dataSrcEntity.mJsonObject;
        try {

            jsonObject.put(KEY_DATASRC, "CRM_STORE_BRAND_LSR_INSTALL");
            // Uses OP_PAGING ("2"), unlike the other factories, which use OP_NON_PAGING.
            jsonObject.put(KEY_OP, OP_PAGING);
            jsonObject.put(KEY_LANG, getLocaleLanguage());

            jsonObject.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return dataSrcEntity;
    }
    
    public static DataSrcEntity getLsrVisit(String customerId){
        DataSrcEntity dataSrcEntity = new DataSrcEntity();
        JSONObject jsonObject = dataSrcEntity.mJsonObject;
        try {

            jsonObject.put(KEY_DATASRC, "CRM_STORE_BRAND_LSR_SALER");
            // op is stored as the integer 3 rather than a string constant; getValue reads it back
            // as "3".
            jsonObject.put(KEY_OP, 3);
            jsonObject.put(KEY_LANG, getLocaleLanguage());

            jsonObject.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return dataSrcEntity;
    }


    /**
     * Only the language code "zh" maps to zh_CN, and the region is ignored, so a zh_TW locale also
     * gives zh_CN. Every other language, such as "fr", gives en_US.
     */
    public static String getLocaleLanguage() {
        String lang;
        String locallang = Locale.getDefault().getLanguage();
        if("zh".equals(locallang)) {
            lang = LANG_ZH;
        } else {
            lang = LANG_EN;
        }
        return lang;
    }

}
