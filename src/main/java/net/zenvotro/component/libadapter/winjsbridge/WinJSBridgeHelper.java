/*
 * Resolves activity classes of a separate JS bridge module by their fully qualified names at run
 * time, so callers can refer to them without a compile-time dependency. Each getter stands alone
 * and shares no state; it returns null after logging when the class is not on the classpath.
 */
package net.zenvotro.component.libadapter.winjsbridge;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

public class WinJSBridgeHelper extends WinUnProguard{
    
    private static final String TAG = WinJSBridgeHelper.class.getSimpleName();
    
    /**
     * Callers should check for null before building an Intent, since a missing class yields null
     * rather than an exception.
     */
    public static Class<?> getWebJsBridgeArticleDetailsActivity() {
        Class<?> cls = null;
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first lookup.
            cls = Class.forName("net.zenvotro.wincrm.winjsbridge.WebJsBridgeArticleDetailsActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        return cls;
        
    }
    
    public static Class<?> getWebPdfActivity() {
        Class<?> cls = null;
        try {
            cls = Class.forName("net.zenvotro.wincrm.winjsbridge.WebPdfActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        return cls;
        
    }
    
    public static Class<?> getBridgeWebViewContentActivity() {
        Class<?> cls = null;
        try {
            cls = Class.forName("net.zenvotro.wincrm.winjsbridge.BridgeWebViewContentActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        return cls;
        
    }
    
    public static Class<?> getBridgeContentActivity() {
        Class<?> cls = null;
        try {
            cls = Class.forName("net.zenvotro.wincrm.winjsbridge.BridgewebViewActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        return cls;
        
    }
    
}
