/*
 * Keeps one shared instance that starts a treecode navigation and, once the target resource has
 * loaded, runs that resource's action. When the loaded resource's FC code is "FC_9003", the action
 * receives the key and key type in a Bundle, and the callback passed to jump stays in place to
 * receive onMenuPressed. For any other code the callback is dropped. The activity and callback
 * live in fields shared by every caller: jump sets them, the load callback reads them later, and
 * release clears both.
 */
package net.zenvotro.component.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import net.zenvotro.component.naviengine.LoadCallback;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObject;

public class FC_9003MenuHelper {
    
    /**
     * Bundle keys under which onLoadDone passes the key and key type to the FC_9003 action.
     */
    public static final String INTENT_KEY_KEY = "intent_key_key";
    public static final String INTENT_KEY_KEY_TYPE = "intent_key_key_type";
    public static final String INTENT_KEY_ACTION = "intent_key_action";
    public static final int KEY_TYPE_398 = 398;
    public static final int KEY_TYPE_393 = 393;
    
    private FC9003Callback mCallback;
    private static FC_9003MenuHelper sInstance;
    private Activity mActivity;
    
    private FC_9003MenuHelper() {
        
    }
    
    public static FC_9003MenuHelper getInstance() {
        
        // Created on the first call; every later call returns this same object, so callback and
        // activity state are shared by all callers.
        if (sInstance == null) {
            sInstance = new FC_9003MenuHelper();
        }
        return sInstance;
    }
    
    public void setCallback(FC9003Callback cb) {
        this.mCallback = cb;
    }
    
    public void jump(Activity activity, String keyId, int keyType, String treecode, FC9003Callback cb) {
        // The activity is stored even when treecode is null or empty, but then no callback is set
        // and no navigation starts.
        mActivity = activity;
        if (!TextUtils.isEmpty(treecode)) {
            this.mCallback = cb;
            // Key and key type are captured for this jump, while the activity and callback are
            // read from the shared fields only when loading finishes.
            NaviTreecodeJump navi = new NaviTreecodeJump(activity, new NaviLoadedCallback(keyId, keyType));
            navi.doJump(treecode);
        }
    }
    
    class NaviLoadedCallback implements LoadCallback {
        
        private String mKey;
        private int mKeyType;
        
        public NaviLoadedCallback(String key, int keyType) {
           this.mKey = key;
           this.mKeyType = keyType;
        }
        
        @Override
        public void onLoadDone(ResourceObject resObj) {
            if ("FC_9003".equals(resObj.getFCCode())) {
                Bundle b = new Bundle();
                b.putString(INTENT_KEY_KEY, mKey);
                b.putInt(INTENT_KEY_KEY_TYPE, mKeyType);
                NaviEngine navi = new NaviEngine(null, resObj, mActivity);
                navi.doAction(b);
            } else {
                // Clearing the callback makes later onMenuPressed calls do nothing, and the action
                // runs without the key bundle.
                mCallback = null;
                NaviEngine navi = new NaviEngine(null, resObj, mActivity);
                navi.doAction();
            }
        }
        
        @Override
        public void onLoadFailed() {
        }
    }
    
    public void onMenuPressed(String key, ResourceObjAction.ActionExecuteType type) {
        // Forwards only while a callback is registered; it is null after release, or after a load
        // of a resource other than FC_9003.
        if (mCallback != null) {
            mCallback.onMenuPressed(key, type);
        }
    }
    
    public void release() {
        mCallback = null;
        mActivity = null;
    }
    
    public interface FC9003Callback {
        
        public void onMenuPressed(String key, ResourceObjAction.ActionExecuteType actionExecuteType);
    }
}
