/*
 * Starts a share built from the resource's data and reports the result with toasts. In two Project
 * variants, the image URL, description, guide link and name fill the share parameters. Otherwise
 * only a non-empty description is set as the share text. The listener shows a completion toast on
 * success, except for email, short-message and null platforms, and a failure toast on failure.
 */
package net.zenvotro.wincrm.frame.localfc;

import android.app.Activity;
import android.text.TextUtils;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.libadapter.winshare.WinShareSDKHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareParam;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareResultListenerType;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.wincrm.R;

/**
 *
 * 分享操作
 *
 */
public class FC_9005 extends WinUnProguard implements WinLocalFCHelper.LocalFCExecutor {

    @Override
    public boolean execute(final Activity acvt, final ResourceObject ro) {
        ShareParam param = new ShareParam();
        // Read before the branch because only the default branch uses it; getResData() is assumed
        // to be non-null.
        String desc = ro.getResData().getDesc();

        if(Project.isLoreadBA() || Project.isMaybellineba()){
            param.setImageUrl(ro.getResData().getResUrl());
            param.setShareText(ro.getResData().getDesc());
            param.setUrl(ro.getResData().getGuide());
            param.setTitle(ro.getResData().getName());
        }else {
            // An empty or null description leaves the share text unset rather than setting it to
            // an empty string.
            if (!TextUtils.isEmpty(desc)) {
                param.setShareText(desc);
            }
        }
        WinShareSDKHelper.startShare(acvt, param, new WinShareResultListener() {

            @Override
            public void onResults(String platform, ShareResultListenerType type) {
                switch (type) {
                    case SHARE_SUCCESS:
                        // A null platform, or the "Email" or "ShortMessage" platforms, get no
                        // success toast even when the share succeeded.
                        if (platform != null
                                && !"Email".equals(platform)
                                && !"ShortMessage".equals(platform)) {
                            WinToast.show(acvt, R.string.share_completed);
                        }
                        break;
                    case SHARE_FAILED:
                        WinToast.show(acvt, R.string.share_fail);
                        break;
                    // Any other result type shows nothing.
                    default:
                        break;
                }
            }
        });
        return true;
    }

}
