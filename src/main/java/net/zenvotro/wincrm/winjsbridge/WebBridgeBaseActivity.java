/*
 * Base activity that routes web-bridge calls to action handlers and keeps them in a map keyed by
 * action name. executeAction creates a handler on first use and reuses it afterwards.
 * executeOnActivityResult passes activity results to the cached handlers.
 */
package net.zenvotro.wincrm.winjsbridge;

import android.content.Intent;

import java.util.HashMap;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.libadapter.winwebaction.WinWebActionHelper;

public class WebBridgeBaseActivity extends ResourceDownloaderBaseActivity {
    
    private HashMap<String, BaseWebAction> mWebActionMap = new HashMap<String, BaseWebAction>();
    private static final String TAG = WebBridgeBaseActivity.class.getSimpleName();
    
    @Override
    protected void onDestroy() {
        // The cached handlers are dropped before the base class tears down.
        mWebActionMap.clear();
        super.onDestroy();
    }

    @Override
    public void updateCurrentView() {
        
    }

    @Override
    protected void onResourceDownloadSuccess() {
        
    }
    
    protected boolean executeOnActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        boolean ret = false;
        // Stops at the first handler that claims the result; HashMap iteration order decides which
        // handler is asked first.
        for (BaseWebAction wa : mWebActionMap.values()) {
            if(wa.onActivityResult(requestCode, resultCode, data)) {
                ret = true;
                break;
            }
        }

        return ret;
    }
    
    protected boolean executeAction(String action, String data, CallBackFunction function) {
        BaseWebAction ba = mWebActionMap.get(action);

        if(ba == null) {
            // Only non-null handlers are cached, so an unknown action asks the factory again on
            // each call and returns false.
            ba = WinWebActionHelper.newInstanceWebAction(this, action);
            if (ba != null) {
                mWebActionMap.put(action, ba);
            }
        }

        return ba != null ? ba.execute(this, action, data, function) : false;
    }
}
