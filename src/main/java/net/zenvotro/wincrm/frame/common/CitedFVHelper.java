/*
 * Builds the view for a child resource. FC_3100 resources with FV code FV_5000, FV_1000 or FV_1N00
 * get an image view built from their tree codes; all others go through ViewCreator. In both cases
 * the title bar is hidden and onResume is called, which for the image views starts loading the
 * resource.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.qa2.engine.ViewCreator;

/**
 * 带子资源图片的view的生成器。
 */
public class CitedFVHelper {

    /**
     * Returns null when no view could be built, so callers must check.
     */
    public static IFVView getCitedFVView(Activity activity, ResourceObject resObj, ResourceObject parentResObj) {
        IFVView fvview = null;
        if ("FC_3100".equals(resObj.getFCCode()) && ("FV_5000".equals(resObj.getFVCode())
                || "FV_1000".equals(resObj.getFVCode())
                || "FV_1N00".equals(resObj.getFVCode()))) {
            fvview = CitedFVHelper.getCitedView(activity, resObj, parentResObj);
        } else {
            fvview = ViewCreator.create(activity, resObj, parentResObj, false);
        }
        if (fvview != null) {
            CitedFVHelper.hideTitleBar(fvview.getLayoutView());
            fvview.onResume();
        }

        return fvview;
    }

    /**
     * parentResObj must not be null, since its tree code is read. Returns null, without calling
     * onCreate, for any other FV code.
     */
    public static CitedImageBaseView getCitedView(Activity activity,
        ResourceObject resobj, ResourceObject parentResObj) {
        Bundle bundle = new Bundle();
        bundle.putString("treecode", resobj.getTreeCode());
        bundle.putString("ptreecode", parentResObj.getTreeCode());
        // "1" makes the view skip the local cache; CitedImageBaseView treats any other value as
        // cache-first.
        bundle.putString("cache", resobj.isLocalCacheFirst() ? "0" : "1");
        CitedImageBaseView fvview = null;
        if ("FV_5000".equals(resobj.getFVCode())) {
            fvview = new CitedFV5000View();
        } else if ("FV_1000".equals(resobj.getFVCode())) {
            fvview = new CitedFV1000View();
        } else if ("FV_1N00".equals(resobj.getFVCode())) {
            fvview = new FV_1N00View();
        }

        if (fvview != null) {
            fvview.onCreate(activity, bundle);
        }
        return fvview;
    }

    private static void hideTitleBar(View view) {
        View titleView = view.findViewById(R.id.title_bar);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }
}
