/*
 * Refreshes the download list. In four Project variants it asks the shared protocol-302 helper to
 * refresh. In any other variant it reloads resources only when the calling activity is a
 * ResourceDownloaderBaseActivity; other activities get no refresh, yet true is still returned.
 */
package net.zenvotro.wincrm.frame.localfc;

import android.app.Activity;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.wincrm.frame.downloadui.WinProtocol302Helper;

/**
 *
 * 下载界面 刷新操作.
 *
 */
public class FC_9000 extends WinUnProguard implements WinLocalFCHelper.LocalFCExecutor {

	@Override
	public boolean execute(final Activity acvt, final ResourceObject ro) {
		// The Project checks come first, so in these variants the activity type is never
		// consulted.
		if (Project.isRfdsPatient() || Project.isRfdsMedical() || Project.isColarfds() || Project.isRfdsshxl()) {
            WinProtocol302Helper.getWin302HelperManager().refreshDownloadList();
        } else if (acvt instanceof ResourceDownloaderBaseActivity) {
            ((ResourceDownloaderBaseActivity)acvt).loadResourceObject();
        }
		return true;
	}

}
