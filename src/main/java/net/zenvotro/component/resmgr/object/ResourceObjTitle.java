package net.zenvotro.component.resmgr.object;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node's title bar: {"center", "bg", "bgurl", "nurl", "left":{"title","action","items"},
 * "right":{"title","action","items"}}. Items are tree codes (server tree) or whole nodes (bundled
 * tree).
 */
public class ResourceObjTitle {

    private final Context mContext;
    private final String mJson;
    private final String mCenterTitle;
    private final String mBg;
    private final String mBgUrl;
    private final String mNUrl;
    private final JSONObject mLeft;
    private final JSONObject mRight;

    public ResourceObjTitle(JSONObject object, Context context) {
        mContext = context;
        mJson = object.toString();
        mCenterTitle = object.optString("center", null);
        mBg = object.optString("bg");
        mBgUrl = object.optString("bgurl");
        mNUrl = object.optString("nurl");
        mLeft = object.optJSONObject("left");
        mRight = object.optJSONObject("right");
    }

    /**
     * Prepares a title of the bundled tree in place: inline left and right items without a tree
     * code are dropped, and the titles of the remaining items are prepared the same way.
     */
    public static void parse(JSONObject titleObj) throws JSONException {
        for (String side : new String[] {"left", "right"}) {
            JSONObject sideObj = titleObj.optJSONObject(side);
            JSONArray items = sideObj == null ? null : sideObj.optJSONArray("items");
            if (items == null) {
                continue;
            }
            JSONArray kept = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get(i);
                if (item instanceof JSONObject) {
                    JSONObject node = (JSONObject) item;
                    if (!node.has("treecode")) {
                        continue;
                    }
                    if (node.has("title")) {
                        parse(node.getJSONObject("title"));
                    }
                }
                kept.put(item);
            }
            sideObj.put("items", kept);
        }
    }

    /**
     * "-1" hides the title bar.
     */
    public String getCenterTitle() {
        return mCenterTitle;
    }

    public String getLeftTitle() {
        return mLeft == null ? "" : mLeft.optString("title");
    }

    public String getRightTitle() {
        return mRight == null ? "" : mRight.optString("title");
    }

    /**
     * 0 main screen, 1 back (the default), 2/3 left objects, 4 drawer, 7 jump to the first left
     * object; the hosts hide the button for other values.
     */
    public int getLeftAction() {
        return mLeft == null ? 1 : mLeft.optInt("action", 1);
    }

    /**
     * 1 (the default): one button per right object; otherwise a drop-down menu.
     */
    public int getRightAction() {
        return mRight == null ? 1 : mRight.optInt("action", 1);
    }

    public ArrayList<ResourceObject> getLeftObjs() {
        return getObjs(mLeft);
    }

    public ArrayList<ResourceObject> getRightObjs() {
        return getObjs(mRight);
    }

    /**
     * Title bar colour, e.g. "#FF3366".
     */
    public String getBg() {
        return mBg;
    }

    public String getBgUrl() {
        return mBgUrl;
    }

    /**
     * Image shown in place of the centre text.
     */
    public String getNUrl() {
        return mNUrl;
    }

    private ArrayList<ResourceObject> getObjs(JSONObject side) {
        ArrayList<ResourceObject> objs = new ArrayList<ResourceObject>();
        JSONArray items = side == null ? null : side.optJSONArray("items");
        if (items == null) {
            return objs;
        }
        for (int i = 0; i < items.length(); i++) {
            try {
                Object item = items.get(i);
                if (item instanceof JSONObject) {
                    objs.add(new ResourceObject((JSONObject) item, mContext));
                } else {
                    objs.add(ResourceObject.get(item.toString()));
                }
            } catch (JSONException e) {
                WinLog.e(e);
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            }
        }
        return objs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceObjTitle && mJson.equals(((ResourceObjTitle) o).mJson);
    }

    @Override
    public int hashCode() {
        return mJson.hashCode();
    }
}
