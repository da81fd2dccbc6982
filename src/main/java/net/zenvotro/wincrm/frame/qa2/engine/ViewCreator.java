package net.zenvotro.wincrm.frame.qa2.engine;

import android.app.Activity;
import android.os.Bundle;

import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Builds the FV view of a node as a part of another screen: the view the FC/FV map names for the
 * node's fv, created with the node's bundle data.
 */
public class ViewCreator {

    private static final String TAG = ViewCreator.class.getSimpleName();

    /**
     * @param noCache true loads the node from the server rather than the cache
     * @return the created view, null when the map has no view for the node's fv
     */
    public static IFVView create(Activity activity, ResourceObject resObj, ResourceObject parentResObj,
                                 boolean noCache) {
        IFVView view = FcFvXMLManager.getInstance().getFC_FV(resObj.getFCCode(), resObj.getFVCode());
        if (view == null) {
            WinLog.t(TAG, "no view for " + resObj.getFVCode());
            return null;
        }
        Bundle args = new Bundle();
        args.putString("treecode", resObj.getTreeCode());
        args.putString("fccode", resObj.getFCCode());
        args.putString("fvcode", resObj.getFVCode());
        if (parentResObj != null) {
            args.putString("ptreecode", parentResObj.getTreeCode());
        }
        args.putString("cache", noCache || !resObj.isLocalCacheFirst() ? "1" : "0");
        view.onCreate(activity, args);
        return view;
    }
}
