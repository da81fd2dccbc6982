/*
 * Parses one action object into final fields, apart from the type, which setType can replace. Each
 * string field comes from optString, so a missing key gives an empty string rather than null.
 * equals and hashCode compare the same seven fields, so equal actions hash alike.
 */
package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * How a node opens: {"type":"normal|addon|web|execute", "name", "target", "nurl", "purl", "durl",
 * "exetype"}. A missing or unknown type is normal.
 */
public class ResourceObjAction {

    /**
     * Bundles carry the ordinal, so the order must stay.
     */
    public enum ActionType {
        normal, addon, web, execute
    }

    /**
     * What an execute node does in the page that shows it.
     */
    public enum ActionExecuteType {
        collect, saveCalendar
    }

    /**
     * Not final, unlike the other fields, because setType changes it, and it takes part in equals
     * and hashCode.
     */
    private ActionType mType;
    private final String mName;
    private final String mTarget;
    private final String mNormalUrl;
    private final String mPressedUrl;
    private final String mDownloadUrl;
    private final ActionExecuteType mExecuteType;

    public ResourceObjAction(JSONObject object, Context context) {
        // Preset so a missing, empty or unmatched "type" stays normal. Matching is exact and
        // case-sensitive, so "web" gives web but "Web" gives normal.
        mType = ActionType.normal;
        String type = object.optString("type");
        for (ActionType t : ActionType.values()) {
            if (t.name().equals(type)) {
                mType = t;
            }
        }
        // Unlike the type, there is no fallback here: an unmatched "exetype", e.g. "save", leaves
        // the execute type null.
        ActionExecuteType exe = null;
        String exeType = object.optString("exetype");
        for (ActionExecuteType t : ActionExecuteType.values()) {
            if (t.name().equals(exeType)) {
                exe = t;
            }
        }
        mExecuteType = exe;
        mName = object.optString("name");
        mTarget = object.optString("target");
        mNormalUrl = object.optString("nurl");
        mPressedUrl = object.optString("purl");
        mDownloadUrl = object.optString("durl");
    }

    public ActionType getType() {
        return mType;
    }

    public void setType(ActionType type) {
        mType = type;
    }

    /**
     * The tab label.
     */
    public String getName() {
        return mName;
    }

    /**
     * Addon package names, "|"-separated.
     */
    public String getTarget() {
        return mTarget;
    }

    public String getNormalUrl() {
        return mNormalUrl;
    }

    public String getPressedUrl() {
        return mPressedUrl;
    }

    /**
     * Where an addon is downloaded from.
     */
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * @return null when the action names none
     */
    public ActionExecuteType getExecuteType() {
        return mExecuteType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceObjAction)) {
            return false;
        }
        ResourceObjAction that = (ResourceObjAction) o;
        // Enums are compared by identity, which also holds when both execute types are null.
        return mType == that.mType && mExecuteType == that.mExecuteType && TextUtils.equals(mName, that.mName)
                && TextUtils.equals(mTarget, that.mTarget) && TextUtils.equals(mNormalUrl, that.mNormalUrl)
                && TextUtils.equals(mPressedUrl, that.mPressedUrl) && TextUtils.equals(mDownloadUrl, that.mDownloadUrl);
    }

    @Override
    public int hashCode() {
        int result = mType.hashCode();
        // A null execute type hashes as 0, which agrees with equals, where two nulls are equal.
        result = 31 * result + (mExecuteType == null ? 0 : mExecuteType.hashCode());
        // The string fields come from optString, so they are not null here.
        result = 31 * result + mName.hashCode();
        result = 31 * result + mTarget.hashCode();
        result = 31 * result + mNormalUrl.hashCode();
        result = 31 * result + mPressedUrl.hashCode();
        return 31 * result + mDownloadUrl.hashCode();
    }
}
