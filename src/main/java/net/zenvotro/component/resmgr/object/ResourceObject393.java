/*
 * Flattens a nested node JSON, in which children sit inline under "items" and under the title's
 * left and right "items", into one JSON string per tree code. parse() recurses into every child,
 * replaces inline children with tree code lists, merges child filters and the FC_1120 flag upward,
 * and collects this node and all its descendants in treecodeJsonmap. update2DB() must run after
 * parse() and writes that map out: existing rows are updated and evicted from the ResourceObject
 * cache, and new rows are inserted together.
 */
package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceObject393 extends ResourceObjBase {

    private static final boolean parsetitle = false;
    private JSONObject mObject;
    private String mFilter;
    private ArrayList<String> mChildTreeCode = new ArrayList<String>();
    /**
     * Tree code to flattened JSON for this node and every descendant; filled by parse() and
     * returned live by getTreecodeJsonmap.
     */
    private HashMap<String, String> treecodeJsonmap = new HashMap<String, String>();
    private String mTreeCode;
    private String  mParentTreeCode;
    /**
     * Starts at "0" and only rises to "1", either in parse() or when a child reports "1".
     */
    private String mOffspringContains_FC_1120 = "0";

    public ResourceObject393(Context context, JSONObject object) {
        super(context);
        mObject = object;
        mFilter = "";
    }

    private void addFilter(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            if (!mFilter.contains(filter)) {
                mFilter = mFilter + filter;
            }
        }
    }

    private void setContains_FC_1120(String contains_FC_1120) {
        if (TextUtils.equals("0", mOffspringContains_FC_1120) && TextUtils.equals("1", contains_FC_1120)) {
            mOffspringContains_FC_1120 = "1";
        }
    }

    public HashMap<String, String> getTreecodeJsonmap() {
        return treecodeJsonmap;
    }

    /**
     * Updates each entry whose row already exists and evicts it from the ResourceObject cache so
     * that get() rereads it. Entries with no row are gathered and inserted in a single addToTable
     * call.
     */
    public void update2DB() {
        WinLog.t();
        HashMap<String, String> map = new HashMap<String, String>();
        TreeCodeRecord rcr = new TreeCodeRecord();
        Set<Map.Entry<String, String>> set = treecodeJsonmap.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
            WinLog.t();
            Map.Entry<String, String> entry = it.next();
            String tc = entry.getKey();
            String con = entry.getValue();
            if (isExistInDB(tc)) {
                WinLog.t(tc);
                rcr.update(tc, con);
                ResourceObject.clearCache(tc);
                WinLog.t(tc);
            } else {
                map.put(tc, con);
            }
        }
        WinLog.t();
        rcr.addToTable(map);
    }

    /**
     * Mutates mObject in place. Nested title and item objects are replaced by tree code lists, and
     * this node's own entry is put into the map only after those of its descendants.
     */
    public void parse() throws JSONException {
        treecodeJsonmap.clear();
        mFilter = "";
        ResourceObjData resData = new ResourceObjData(mObject, mContext);
        addFilter(resData.getFilter());

        if (mObject.has("treecode")) {
            mTreeCode = mObject.getString("treecode");
        }
        // A node whose own fc is FC_1120 marks itself as containing one, before any children are
        // merged.
        if (mObject.has("fc")) {
            String fccode = mObject.getString("fc");
            if (TextUtils.equals(fccode, "FC_1120")) {
                mOffspringContains_FC_1120 = "1";
            }
        }
        if (mObject.has("ptreecode")) {
            mParentTreeCode = mObject.getString("ptreecode");
        }

        if (mObject.has("title")) {
            try {
                JSONObject titleObj =  mObject.getJSONObject("title");

                // A title item's tree code is listed only if present, but the item is parsed
                // either way. Its JSON joins the map, while its filter and flag are not merged
                // into this node.
                if (titleObj.has("left")) {
                    JSONObject leftObj;
                    try {
                        leftObj =  titleObj.getJSONObject("left");
                        if (leftObj.has("items")) {
                            String data = leftObj.getString("items");
                            // getString returns the array's text, so an empty array is recognized
                            // as "[]" and left untouched.
                            if (!data.equals("[]")) {
                                ArrayList<String> leftlist = new ArrayList<String>();

                                JSONArray itemsArray = leftObj.getJSONArray("items");
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    try {
                                        JSONObject jo = (JSONObject) itemsArray.get(i);
                                        if (jo.has("treecode")) {
                                            String tc = jo.getString("treecode");
                                            leftlist.add(tc);
                                        }

                                        ResourceObject393 ro393 = new ResourceObject393(mContext, jo);
                                        ro393.parse();
                                        treecodeJsonmap.putAll(ro393.treecodeJsonmap);

                                    } catch (JSONException e) {
                                        WinLog.e(e);
                                    }
                                }
                                leftObj.put("items", new JSONArray(leftlist));
                            }
                        }

                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                }

                if (titleObj.has("right")) {
                    JSONObject rightobj;
                    try {
                        rightobj =  titleObj.getJSONObject("right");
                        if (rightobj.has("items")) {
                            String data = rightobj.getString("items");
                            if (!data.equals("[]")) {
                                ArrayList<String> rightlist = new ArrayList<String>();

                                JSONArray itemsArray = rightobj.getJSONArray("items");
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    try {
                                        JSONObject jo = (JSONObject) itemsArray.get(i);
                                        if (jo.has("treecode")) {
                                            String tc = jo.getString("treecode");
                                            rightlist.add(tc);
                                        }

                                        ResourceObject393 ro393 = new ResourceObject393(mContext, jo);
                                        ro393.parse();
                                        treecodeJsonmap.putAll(ro393.treecodeJsonmap);

                                    } catch (JSONException e) {
                                        WinLog.e(e);
                                    }
                                }
                                rightobj.put("items", new JSONArray(rightlist));
                            }
                        }

                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                }
                mObject.put("title", titleObj);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }


        // Inline children are parsed recursively, and each one's tree code, filter, flag and
        // flattened JSON are merged into this node. The "items" key is then removed, so the stored
        // JSON keeps only the tree codes.
        if (mObject.has("items")) {
            JSONArray itemsArray = mObject.getJSONArray("items");
            for (int i = 0; i < itemsArray.length(); i++) {
                try {
                    ResourceObject393 resObj = new ResourceObject393(mContext, (JSONObject) itemsArray.get(i));
                    resObj.parse();
                    addFilter(resObj.mFilter);
                    mChildTreeCode.add(resObj.mTreeCode);
                    treecodeJsonmap.putAll(resObj.treecodeJsonmap);
                    setContains_FC_1120(resObj.mOffspringContains_FC_1120);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
            mObject.remove("items");
        }

        // With no inline children and a non-leaf node, the child list is taken from the existing
        // stored record. If that record is missing, the error is logged and no "childtreecodelist"
        // is written.
        if (mChildTreeCode.size() == 0 && (!resData.isLeaf())) {
            try {
                ResourceObject ro = ResourceObject.get(mTreeCode);
                mObject.put("childtreecodelist", new JSONArray(ro.getAllChilds()));
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }

        } else {
            mObject.put("childtreecodelist", new JSONArray(mChildTreeCode));
        }
        mObject.put("filter", mFilter);
        mObject.put("OffspringContains_FC_1120", mOffspringContains_FC_1120);
        // Duplicate tree codes overwrite earlier entries, so the last node parsed with a given
        // code wins.
        treecodeJsonmap.put(mTreeCode, mObject.toString());
        WinLog.t(mTreeCode);
        WinLog.t(mObject.toString());

        // Nodes directly under ROOT_NODE also save their merged filter in shared preferences,
        // keyed by their tree code.
        if (ROOT_NODE.equals(mParentTreeCode)) {
            UtilsSharedPreference.setStringValue(mContext, mTreeCode, mFilter);
        }
    }

    /**
     * A tree code counts as stored when the database returns non-empty JSON for it.
     */
    public boolean isExistInDB(String treecode) {
        String content = null;
        content = new TreeCodeRecord().getJsonString(treecode);
        return !TextUtils.isEmpty(content);
    }

    public String getTreeCode() {
        return mTreeCode;
    }

    public JSONObject getObject() {
        return mObject;
    }
}
