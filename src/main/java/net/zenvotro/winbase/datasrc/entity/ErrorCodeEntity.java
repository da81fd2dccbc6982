package net.zenvotro.winbase.datasrc.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error code and its text, as listed in the CRM_ERROR_CODE data source:
 * {@code {"code":102100,"desc":"..."}}.
 */
public class ErrorCodeEntity {

    private static final String KEY_CODE = "code";

    private static final String KEY_DESC = "desc";

    public int mErrorCode;

    public String mErrorDesc;

    /**
     * @throws JSONException when the item has no numeric code or no text
     */
    public static ErrorCodeEntity creatByJson(JSONObject json) throws JSONException {
        ErrorCodeEntity entity = new ErrorCodeEntity();
        entity.mErrorCode = json.getInt(KEY_CODE);
        entity.mErrorDesc = json.getString(KEY_DESC);
        return entity;
    }
}
