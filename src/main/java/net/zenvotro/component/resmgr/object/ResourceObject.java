/*
 * Wraps one tree node's JSON record, keyed by its tree code, and keeps recently used nodes in a
 * process-wide cache. get() hands out cached instances, loading from TreeCodeRecord on a miss and
 * refreshing each entry's access time. A self-rescheduling task on the queue handler evicts
 * entries that have not been touched for five minutes. The instance getters parse fields out of
 * mObject lazily and memoize them. setChilds rewrites the child list, the merged filter and the
 * FC_1120 flag, then replaces the stored row and evicts this node from the cache so the next get()
 * reloads it.
 */
package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceObject extends ResourceObjBase {
    private static final String TAG = ResourceObject.class.getSimpleName();
    /**
     * Backing JSON for the node; every lazy getter reads from it and setChilds writes into it.
     */
    private JSONObject mObject;
    /**
     * Lazily filled from "childtreecodelist"; it also serves as the lock for that fill and for
     * setChilds.
     */
    private ArrayList<String> mChildTreeCode = new ArrayList<String>();
    private String mTreeCode;
    private ResourceObjAction mAction;
    private ResourceObjParameter mParam;
    private ResourceObjTitle mTitle;
    private ResourceObjData mResData;
    private String mFCCode;
    private String mFVCode;
    private String mParentTreeCode;
    private String mCache;
    private String mFilter;
    private String mOffspringContains_FC_1120;

    /**
     * How often the eviction task runs, in milliseconds.
     */
    private static final int CLEAR_INTERVAL = 60 * 1000;
    /**
     * Used as the idle age in milliseconds: 300000 ms is five minutes without a get().
     */
    private static final int CACHE_NUMS = 300000;
    private static Runnable clearcache = new Runnable() {
        @Override
        public void run() {
           clearCache();
        }
    };

    /**
     * Cache from tree code to instance plus last access time; only touched inside static
     * synchronized methods.
     */
    private static Map<String, RTime> map; 

    private static class RTime {
        long time;
        ResourceObject obj;
    }
    static {
        UtilsThread.getQueueHandler().postDelayed(clearcache, CLEAR_INTERVAL);
        map = new HashMap<String, RTime>();
    }
    /**
     * Only used by createByJsonStr, which supplies mObject itself.
     */
    private ResourceObject() {
        super(WinBase.getApplication());
        mFilter = "";
    }

    /**
     * Rejects an empty tree code or one with no row in TreeCodeRecord before reading and parsing
     * the stored JSON.
     */
    public ResourceObject(String treecode) throws JSONException, TreeCodeRecord.NotExistInDBException {
        super(WinBase.getApplication());
        if (TextUtils.isEmpty(treecode) || (!new TreeCodeRecord().isExist(treecode))) {
            throw new TreeCodeRecord.NotExistInDBException(treecode + "not in db exception");
        }
        WinLog.t(treecode);
        String json = new TreeCodeRecord().getJsonString(treecode);
        WinLog.t(json);
        mObject = new JSONObject(new TreeCodeRecord().getJsonString(treecode));
        mFilter = "";
    }

    public ResourceObject(JSONObject object, Context cx) throws JSONException {
        super(cx);
        mObject = object;
        mFilter = "";
    }

    /**
     * Builds an uncached instance straight from a JSON string, so it is not registered in the
     * get() cache.
     */
    public static synchronized ResourceObject createByJsonStr(String json) throws JSONException {
        ResourceObject ro = new ResourceObject();
        ro.mObject = new JSONObject(json);
        return ro;
    }


    /**
     * Returns the shared instance for a tree code and stamps its access time so the sweep keeps
     * it. On a miss the constructor may throw, and in that case nothing is cached.
     */
    public synchronized static ResourceObject get(String  treecode) throws TreeCodeRecord.NotExistInDBException,
            JSONException {
        ResourceObject resobj;
        if (map.containsKey(treecode)) {
            RTime rt = map.get(treecode);
            resobj = rt.obj;
            rt.time = System.currentTimeMillis();
            map.put(treecode, rt);
            
        } else {
            resobj = new ResourceObject(treecode);
            RTime rt = new RTime();
            rt.time = System.currentTimeMillis();
            rt.obj = resobj;
            map.put(treecode, rt);
            
        }
        return resobj;
    }

    /**
     * Evicts one node so the next get() rereads it from the database; used after that row is
     * rewritten.
     */
    public synchronized static void clearCache(String  treecode) {
        map.remove(treecode);
    }

    /**
     * Removes entries whose last get() is older than CACHE_NUMS. Example: at now = 1,000,000 the
     * cutoff is 700,000, so an entry stamped 650,000 is dropped and one stamped 720,000 stays.
     */
    private synchronized static void clearCache() {
        long expireBefore = System.currentTimeMillis() - CACHE_NUMS;
        HashMap<String, Boolean> dmap = new HashMap<String, Boolean>();
        // Keys are collected first and removed afterwards, so the HashMap is not modified while it
        // is being iterated.
        for (Map.Entry<String, RTime> set : map.entrySet()) {
            RTime rt = set.getValue();
                if (rt.time < expireBefore) {
                    dmap.put(set.getKey(), true);
                }
        }

        for (String key : dmap.keySet()) {
            map.remove(key);
        }

        // Reschedules itself, which keeps the sweep running once a minute for the life of the
        // process.
        UtilsThread.getQueueHandler().postDelayed(clearcache, CLEAR_INTERVAL);
    }

    /**
     * Two nodes are equal when every lazily parsed field matches: the codes, filter, cache flag,
     * FC_1120 flag, title, action, param, resource data (compared with isequals) and the child
     * tree code list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceObject that = (ResourceObject) o;
        WinLog.t(mObject.toString());
        WinLog.t(that.mObject.toString());

        if (getFCCode() != null ? !getFCCode().equals(that.getFCCode()) : that.getFCCode() != null) {
            WinLog.t();
            return false;
        }
        if (getFVCode() != null ? !getFVCode().equals(that.getFVCode()) : that.getFVCode() != null) {
            WinLog.t();
            return false;
        }
        if (getParentTreeCode() != null ? !getParentTreeCode().equals(that.getParentTreeCode()) : that.getParentTreeCode() != null) {
            WinLog.t();
            return false;
        }

        if (getTreeCode() != null ? !getTreeCode().equals(that.getTreeCode()) : that.getTreeCode() != null) {
            WinLog.t();
            return false;
        }

        if (getmFilter() != null ? !getmFilter().equals(that.getmFilter()) : that.getmFilter() != null) {
            WinLog.t();
            return  false;
        }

        if (getCache() != null ? !getCache().equals(that.getCache()) : that.getCache() != null) {
            WinLog.t();
            return false;
        }

        if (getmOffspringContains_FC_1120() != null ? !getmOffspringContains_FC_1120().equals(that.getmOffspringContains_FC_1120()) : that.getmOffspringContains_FC_1120() != null) {
            WinLog.t();
            return false;
        }

        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            WinLog.t();
            return false;
        }

        if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
            WinLog.t();
            return false;
        }

        if (getParam() != null ? !getParam().equals(that.getParam()) : that.getParam() != null) {
            WinLog.t();
            return false;
        }

        if (getResData() != null ? !getResData().isequals(that.getResData()) : that.getResData() != null) {
            WinLog.t();
            return false;
        }

        boolean c = UtilsCollections.equals(getmChildTreeCode(), that.getmChildTreeCode());
        if (c) {
            WinLog.t();
        } else {
            WinLog.t();
        }
        return c;
    }

    /**
     * Combines the same fields as equals, with null counted as 0, so equal nodes hash alike.
     */
    @Override
    public int hashCode() {
        int result = getFCCode() != null ? getFCCode().hashCode() : 0;
        result = 31 * result + (getFVCode() != null ? getFVCode().hashCode() : 0);
        result = 31 * result + (getParentTreeCode() != null ? getParentTreeCode().hashCode() : 0);
        result = 31 * result + (getTreeCode() != null ? getTreeCode().hashCode() : 0);
        result = 31 * result + (getmFilter() != null? getmFilter().hashCode() : 0);
        result = 31 * result + (getCache() != null ? getCache().hashCode() : 0);
        result = 31 * result + (getmOffspringContains_FC_1120() != null ? getmOffspringContains_FC_1120().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
        result = 31 * result + (getParam() != null ? getParam().hashCode() : 0);
        result = 31 * result + (getResData() != null ? getResData().hashCode() : 0);
        result = 31 * result + getmChildTreeCode().hashCode();
        return result;
    }

    /**
     * Lazy fill with a second size check under the lock, so two threads cannot both append the
     * list. If the JSON array is empty the list stays empty and is reread on each call. The result
     * is never null.
     */
    private ArrayList<String> getmChildTreeCode() {
        if (mChildTreeCode.size() == 0) {
            if(mObject.has("childtreecodelist")) {
                try {
                    JSONArray itemsArray = mObject.getJSONArray("childtreecodelist");
                    synchronized (mChildTreeCode) {
                        if (mChildTreeCode.size() == 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                mChildTreeCode.add(itemsArray.getString(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mChildTreeCode;
    }

    public ResourceObjAction getAction() {
        if (mAction == null) {
            if (mObject.has("action")) {
                JSONObject actionObj;
                try {
                    actionObj =  mObject.getJSONObject("action");
                    mAction = new ResourceObjAction(actionObj, mContext);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mAction;
    }

    /**
     * Unlike getAction, a param object is created whenever the key is present, with a null
     * JSONObject when that value cannot be read as an object.
     */
    public ResourceObjParameter getParam() {
        if (mParam == null) {
            if (mObject.has("param")) {
                JSONObject paramObj = null;
                try {
                    paramObj =  mObject.getJSONObject("param");
                } catch (JSONException e) {
                    WinLog.e(e);
                }
                mParam = new ResourceObjParameter(paramObj, mContext);
            }
        }
        return mParam;
    }

    public ResourceObjTitle getTitle() {
        if (mTitle == null) {
            if (mObject.has("title")) {
                try {
                    JSONObject titleObj =  mObject.getJSONObject("title");
                    mTitle = new ResourceObjTitle(titleObj, mContext);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mTitle;
    }

    /**
     * Resource data is built from the whole node JSON rather than from a sub-key; on a
     * JSONException it stays null and construction is retried on the next call.
     */
    public ResourceObjData getResData() {
        if (mResData == null) {
            try {
                mResData = new ResourceObjData(mObject, mContext);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return mResData;
    }

    /**
     * True only when the stored flag is exactly "1".
     */
    public boolean isOffspringContains_FC_1120() {
        return TextUtils.equals(getmOffspringContains_FC_1120(), "1");
    }

    /**
     * Defaults to "0" when the key is absent or unreadable, so after the first call the field is
     * never empty.
     */
    private String getmOffspringContains_FC_1120() {
        if (TextUtils.isEmpty(mOffspringContains_FC_1120)) {
            if (mObject.has("OffspringContains_FC_1120")) {
                try {
                    mOffspringContains_FC_1120 = mObject.getString("OffspringContains_FC_1120");
                } catch (JSONException e) {
                    WinLog.e(e);
                    mOffspringContains_FC_1120 = "0";
                }
            } else {
                mOffspringContains_FC_1120 = "0";
            }
        }
        return mOffspringContains_FC_1120;
    }

    /**
     * Returns a copy, so callers cannot change the memoized list.
     */
    public ArrayList<String> getAllChilds() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.addAll(getmChildTreeCode());
        return ret;
    }

    /**
     * True as soon as one listed child still has a row in TreeCodeRecord; listed children missing
     * from the database do not count.
     */
    public boolean hasChilds() {
        boolean ret = false;
        if (getmChildTreeCode().size() != 0) {
            TreeCodeRecord rcr = new TreeCodeRecord();
            for (String treecode : getmChildTreeCode()) {
                if (rcr.isExist(treecode)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Index of the first matching child, or -1 when there is none or the list is empty.
     */
    public int getChildIndex(String treecode) {
        int ret = -1;
        if (!UtilsCollections.isEmpty(getmChildTreeCode())) {
            for (int i = 0; i < getmChildTreeCode().size(); i++) {
                if (TextUtils.equals(getmChildTreeCode().get(i), treecode)) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    public int getChildCount() {
        return getmChildTreeCode().size();
    }

    /**
     * Null does nothing; an empty list clears the children and still rewrites the stored row. The
     * whole rebuild holds the list lock, so it cannot interleave with the lazy fill.
     */
    public void setChilds(ArrayList<ResourceObject> childs) {
        if (childs != null) {
            synchronized (mChildTreeCode) {
                mChildTreeCode.clear();
                // The filter restarts from this node's own resource data filter; each child's
                // filter is then appended unless it is already contained.
                mFilter = "";
                addFilter(getResData().getFilter());
                mOffspringContains_FC_1120 = "0";
                // The flag becomes "1" if this node is FC_1120 itself or if any child reports "1";
                // otherwise it stays "0".
                if (TextUtils.equals(getFCCode(), "FC_1120")) {
                    mOffspringContains_FC_1120 = "1";
                }
                for (int i = 0; i < childs.size(); i++) {
                    ResourceObject childres = childs.get(i);
                    String treecode = childres.getTreeCode();
                    mChildTreeCode.add(treecode);
                    addFilter(childres.getmFilter());

                    setContains_FC_1120(childres.getmOffspringContains_FC_1120());
                }
                try {
                    // The rebuilt values are written back into mObject so that the stored JSON and
                    // later lazy reads agree.
                    mObject.put("filter", mFilter);
                    mObject.put("childtreecodelist", new JSONArray(mChildTreeCode));
                    mObject.put("OffspringContains_FC_1120", getmOffspringContains_FC_1120());
                    String treeCode = getTreeCode();
                    TreeCodeRecord rcr = new TreeCodeRecord();
                    // The row is deleted and inserted again with the new JSON, and the cache entry
                    // is evicted so get() does not keep returning this instance's older state.
                    rcr.delete(treeCode);
                    clearCache(treeCode);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(treeCode, mObject.toString());
                    rcr.addToTable(map);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
    }

    /**
     * Returns null when the index is at or past the end; a negative index still reaches
     * ArrayList.get.
     */
    public String getChild(int index) {
        return (getmChildTreeCode().size() != 0 && index < getmChildTreeCode().size()) ? getmChildTreeCode().get(index) : null;
    }

    /**
     * Changes only the in-memory list; mObject and the database row keep the old value.
     */
    public void setChild(int index, String treecode) {
        if (getmChildTreeCode() != null) {
            getmChildTreeCode().set(index, treecode);
        }
    }

    /**
     * Memoized once non-empty; returns null when the JSON has no "treecode". The other string
     * getters below follow the same pattern.
     */
    public String getTreeCode() {
        if (TextUtils.isEmpty(mTreeCode)) {
            if (mObject.has("treecode")) {
                try {
                    mTreeCode = mObject.getString("treecode");
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mTreeCode;
    }

    public String getParentTreeCode() {
        if (TextUtils.isEmpty(mParentTreeCode)) {
            if (mObject.has("ptreecode")) {
                try {
                    mParentTreeCode = mObject.getString("ptreecode");
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mParentTreeCode;
    }

    public void setParentTreeCode(String code) {
        mParentTreeCode = code;
    }

    public String getFCCode() {
        if (TextUtils.isEmpty(mFCCode)) {
            if (mObject.has("fc")) {
                try {
                    mFCCode =  mObject.getString("fc");
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mFCCode;
    }

    public void setFCCode(String fcCode) {
        mFCCode = fcCode;
    }

    public String getFVCode() {
        if (TextUtils.isEmpty(mFVCode)) {
            if (mObject.has("fv")) {
                try {
                    mFVCode =  mObject.getString("fv");
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mFVCode;
    }

    public String getCache() {
        if (TextUtils.isEmpty(mCache)) {
            if (mObject.has("cache")) {
                try {
                    mCache =  mObject.getString("cache");
                } catch (JSONException e) {
                    WinLog.e(e);
                    mCache = "0";
                }
            } else {
                mCache = "0";
            }
        }
        return mCache;
    }

    /**
     * The shared debug flag "1" forces cache to "1". The result is false only when cache is "1":
     * "0" or a missing key gives true, and the debug flag gives false.
     */
    public boolean isLocalCacheFirst() {
        String cache;
        if ("1".equals(WinBaseShared.getShared(WinBase.getApplication(), "wincrm_debug_flag"))) {
            cache = "1";
        } else {
            cache = getCache();
        }

        return !"1".equals(cache);
    }

    /**
     * Because the constructors set mFilter to "", the first call reads "filter" from the JSON; an
     * empty stored filter is reread on every call.
     */
    public String getmFilter() {
        if (TextUtils.isEmpty(mFilter)) {
            if (mObject.has("filter")) {
                try {
                    mFilter =  mObject.getString("filter");
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        return mFilter;
    }

    public void setmFilter(String mFilter) {
        this.mFilter = mFilter;
    }

    /**
     * The check is a substring test: with "abc" already present, adding "b" is skipped. mFilter
     * must be non-null here.
     */
    private void addFilter(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            if (!mFilter.contains(filter)) {
                mFilter = mFilter + filter;
            }
        }
    }

    /**
     * Only raises the flag from "0" to "1"; a child's "0" never clears an existing "1".
     */
    private void setContains_FC_1120(String contains_FC_1120) {
        if (TextUtils.equals("0", getmOffspringContains_FC_1120()) && TextUtils.equals("1", contains_FC_1120)) {
            mOffspringContains_FC_1120 = "1";
        }
    }
}
