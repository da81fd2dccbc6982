/*
 * Parses a form template from JSON into its code, mode, number and list of items, building each
 * item from one entry of the params array. The tree code, object id and video id start null and
 * are set afterwards by the caller through the setters.
 */
package net.zenvotro.wincrm.frame.document;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form template (394): {"acvtcode", "acvtmode", "num", "params":[DocumentFormItem]}. The screen
 * adds the tree code, object id and video id that go back with the answers.
 */
public class G394DocumentForm {

    private String mCode;

    private int mMode;

    private String mNumber;

    private ArrayList<DocumentFormItem> mParams = new ArrayList<DocumentFormItem>();

    private String mTreeCode;

    private String mObjId;

    private String mVideoId;

    /**
     * @return null when json is not a template
     */
    public static G394DocumentForm getInstance(Context context, String json) {
        try {
            JSONObject jo = new JSONObject(json);
            G394DocumentForm form = new G394DocumentForm();
            form.mCode = jo.optString(DocumentFormManager.SACVT_CODE);
            // A template without a mode is treated as the complex mode.
            form.mMode = jo.optInt(DocumentFormManager.SACVT_MODE, DocumentFormManager.ACVT_MODE_COMPLEX);
            form.mNumber = jo.optString(DocumentFormManager.SACVT_NUM);
            // getJSONArray throws when params is missing or not an array, so such JSON yields null
            // rather than a form without items; a malformed entry inside the array fails the same
            // way.
            JSONArray params = jo.getJSONArray(DocumentFormManager.SACVT_PARAM);
            for (int i = 0; i < params.length(); i++) {
                form.mParams.add(new DocumentFormItem(params.getJSONObject(i)));
            }
            return form;
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return null;
    }

    public String getCode() {
        return mCode;
    }

    public int getMode() {
        return mMode;
    }

    public String getNumber() {
        return mNumber;
    }

    public ArrayList<DocumentFormItem> getParams() {
        // The live list is returned, so changes a caller makes to it change this form.
        return mParams;
    }

    public String getTreeCode() {
        return mTreeCode;
    }

    public void setTreeCode(String treeCode) {
        mTreeCode = treeCode;
    }

    public String getObjId() {
        return mObjId;
    }

    public void setObjId(String objId) {
        mObjId = objId;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }
}
