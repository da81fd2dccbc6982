/*
 * Flattens a nested JSON resource tree into one map from each node's treecode to that node's
 * rewritten JSON string, then replaces the contents of the treecode table with that map. parseTree
 * recurses through "items": each child is parsed by a fresh instance, and its filter, treecode,
 * map entries and FC_1120 flag are merged into the parent. The children's nested copies are then
 * swapped for a "childtreecodelist". Nodes whose parent treecode equals ROOT_NODE also have their
 * accumulated subtree filter saved in shared preferences under their own treecode.
 */
package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceObjectAsset extends ResourceObjBase {

    /**
     * Node JSON, changed in place by parseTree: title re-put, items removed, childtreecodelist,
     * filter and the FC_1120 flag added.
     */
    private JSONObject mObject;
    private ResourceObjData mResData;
    /**
     * Filter strings of this node and all its descendants, concatenated with no separator.
     */
    private String mFilter;
    private String mTreeCode;
    private String mParentTreeCode;
    private ArrayList<String> mChildTreeCode = new ArrayList<String>();
    
    /**
     * String flag "0" or "1", which becomes "1" once this node or any descendant has fc equal to
     * FC_1120.
     */
    private String mOffspringContains_FC_1120 = "0";
    /**
     * Treecode to serialized JSON for this node and every descendant; a later put with the same
     * treecode overwrites an earlier one.
     */
    public HashMap<String, String> treecodeJsonmap = new HashMap<String, String>();



	public ResourceObjectAsset(Context context, JSONObject object) {
        super(context);
        this.mObject = object;
        mFilter = "";

    }

  
   
    /**
     * Skips empty filters and any filter already present as a substring. Example: with mFilter
     * "AB", adding "B" leaves "AB" and adding "C" gives "ABC".
     */
    private void addFilter(String filter) {
        
        if (!TextUtils.isEmpty(filter) && !mFilter.contains(filter)) {
            
            mFilter += filter;
        }
    }
    
    private void setContains_FC_1120(String contains_FC_1120) {
        // The flag only ever moves from "0" to "1", so one FC_1120 child keeps the parent at "1"
        // whatever later children report.
        if (TextUtils.equals("0", mOffspringContains_FC_1120) && TextUtils.equals("1", contains_FC_1120)) {
            
            mOffspringContains_FC_1120 = "1";
        }
    }

    public void insert2DB() throws JSONException {
        
        // Cleared first so a repeated call does not carry entries from an earlier parse; if the
        // root has no treecode the map stays empty and the table is only cleared.
        treecodeJsonmap.clear();
        // Flatten the asset tree into the treecode to json map
        parseTree();
        
        // Load it to db
        TreeCodeRecord rcr = new TreeCodeRecord();
        rcr.clearTable();
        rcr.addToTable(treecodeJsonmap);
    }
    
	private void parseTree() {
        // Reset so parsing the same instance again does not append the filters twice.
        mFilter = "";
        
        try {
            
            // If construction throws, mResData keeps its earlier value (null on a first call) and
            // the node's own filter is skipped.
            mResData = new ResourceObjData(mObject, mContext);
            
        } catch (JSONException e) {

            WinLog.e(e);
        }

        // Get resource's filter
        if (mResData != null) {
            addFilter(mResData.getFilter());
        }

        // Get resource's treecode
        if (mObject.has("treecode")) {
            
            try {
                
                mTreeCode = mObject.getString("treecode");
                
            } catch (JSONException e) {

                WinLog.e(e);
            }
        }

        // A node without a treecode is not recorded and its children are not visited; the parent
        // still appends this null treecode to its child list.
        if (TextUtils.isEmpty(mTreeCode)) {
            
            return;
        }
        
        //处理Fc code
        if (mObject.has("fc")) {
            String fccode = null;
            try {
                fccode = mObject.getString("fc");
            }
            catch (JSONException e) {
                WinLog.e(e);
            }
            
           // TextUtils.equals returns false for a null fccode, so a failed read leaves the flag
           // unchanged.
           if (TextUtils.equals(fccode, "FC_1120")) {               
               mOffspringContains_FC_1120 = "1";
           }
            
        }
        
        
        
        // Get title
        if (mObject.has("title")) {
            
            try {
                
                JSONObject titleObj = mObject.getJSONObject("title");
                ResourceObjTitle.parse(titleObj);
                mObject.put("title", titleObj);
                
            } catch (JSONException e) {

                WinLog.e(e);
            }
        }

        // Get parent treecode
        if (mObject.has("ptreecode")) {
            
            try {
                
                mParentTreeCode = mObject.getString("ptreecode");
                
            } catch (JSONException e) {

                WinLog.e(e);
            }
        }

        // Get children resource object
        if (mObject.has("items")) {
            
            JSONArray itemsArray = null;
            try {
                
                itemsArray = mObject.getJSONArray("items");
                
            } catch (JSONException e) {

                WinLog.e(e);
            }

            int len = itemsArray == null ? 0 : itemsArray.length();
            for (int i = 0; i < len; ++i) {

                try {
                    ResourceObjectAsset resObj = new ResourceObjectAsset(mContext, (JSONObject) itemsArray.get(i));
                    // The child is fully parsed, recursively, before its filter, treecode, map
                    // entries and flag are read, so all of them cover its whole subtree.
                    resObj.parseTree();
                    addFilter(resObj.mFilter);
                    mChildTreeCode.add(resObj.mTreeCode);
                    treecodeJsonmap.putAll(resObj.treecodeJsonmap);
                    setContains_FC_1120(resObj.mOffspringContains_FC_1120);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
            //去掉items
            mObject.remove("items");
            
            // Restore children tree code list
            try {
                
                mObject.put("childtreecodelist", new JSONArray(mChildTreeCode));
                
            } catch (JSONException e) {

                WinLog.e(e);
            }
        }
        
        // Restore filter
        try {
        	// Written for every recorded node, leaves included, so each stored row holds its own
        	// subtree's filter and flag.
        	mObject.put("filter", mFilter);
        } catch (JSONException e) {
        	WinLog.e(e);
        }
        
        // Record whether this node or any descendant is FC_1120
        try {
        	mObject.put("OffspringContains_FC_1120", mOffspringContains_FC_1120);
        } catch (JSONException e) {
        	WinLog.e(e);
        }
       
        //add to treecode to json map
        treecodeJsonmap.put(mTreeCode, mObject.toString());
        
        // ROOT_NODE.equals(null) is false, so a node without ptreecode is never saved here.
        if (ROOT_NODE.equals(mParentTreeCode)) {
        	
        	UtilsSharedPreference.setStringValue(mContext, mTreeCode, mFilter);
        }
        
    }

	
}
