/*
 * Copies each .apk bundled under the assets folder "apps" into the default app directory. For each
 * copied archive whose package is absent on the device or older there, it opens the system
 * installer on the file and records a click event with the app's label. canInstall compares the
 * archive's version code with the installed one, and isInstall only reports whether a package is
 * present. The context comes from the application object held by WinBase.
 */
package net.zenvotro.component.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsStream;
import net.zenvotro.winbase.winlog.WinLog;

public class AppInstaller {

    private static final String TAG = AppInstaller.class.getSimpleName();

    private static Context getContext() {
        return WinBase.getApplication();
    }
    
	/**
	 * Returns true whatever happens. An exception while listing, copying or reading archives is
	 * logged and leaves the loop, so any remaining assets are not handled.
	 */
	public static boolean installApps() {
		
	    Context c = AppInstaller.getContext();
	    AssetManager am = c.getAssets();
	    
	    try {
	        String[] fileNames = am.list("apps");
	        for (String fn : fileNames) {
	            
	            if (fn.endsWith(".apk")) {
	                
	                WinLog.t(fn);
	                
	                InputStream from = am.open("apps" + "/" + fn);
	                
	                File to = new File(DirConstants.DEFAULT_APP_DIR, fn);
	                try {
	                // The asset is copied again only when the target is not a regular file, does
	                // not exist, or has a length that differs from the bytes the asset stream
	                // reports as available. Otherwise the existing copy is reused.
	                if (!to.isFile() || !to.exists() || to.length() != from.available()) {
	                    UtilsFile.delFile(to);
	                    OutputStream os = new FileOutputStream(to);
	                    if (!UtilsStream.copy(from, os)) {
	                        WinLog.t("copy failed");
	                        // The finally block still closes the asset stream when this continue
	                        // moves on to the next asset.
	                        continue;
	                    }
	                }
	                } finally {
	                    from.close();
	                }
	                
	                PackageManager pm = c.getPackageManager();
	                // Reading the package info straight from the archive gives its package name
	                // and version code without installing it. A null result, as for a file that
	                // cannot be parsed, skips the archive.
	                PackageInfo pi = pm.getPackageArchiveInfo(to.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
	                if (pi != null) {
    	                if (canInstall(pm, pi.packageName, pi.versionCode)) {
    	                    Intent intent = new Intent(Intent.ACTION_VIEW);
    	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                    intent.setDataAndType(Uri.fromFile(to), "application/vnd.android.package-archive");
    	                    c.startActivity(intent);
    	                    
    	                    // Pointing both source paths at the copied file lets
    	                    // getApplicationLabel load the label from the archive's own resources,
    	                    // because the package may not be installed yet.
    	                    ApplicationInfo appInfo = pi.applicationInfo;
    	                    appInfo.sourceDir = to.getAbsolutePath();
    	                    appInfo.publicSourceDir = to.getAbsolutePath();
    	                    
    	                    WinStatUtils.AddClickEvent(AppInstaller.getContext(), "FC_CLICK_INSTALL_APP", (String)pm.getApplicationLabel(appInfo));
    	                }
	                }
	            }
	        }
	        
	    } catch (RuntimeException e) {
	        WinLog.e(e);
        } catch (Exception e) {
            WinLog.e(e);
        }
	    
	    return true;
	}
	
	/**
	 * Returns false only when the package is installed with a version code of at least vCode. For
	 * example, installed 7 against archive 7 gives false, and archive 8 gives true. A package that
	 * is not found is logged and allows the install.
	 */
	private static boolean canInstall(PackageManager pm, String packageName, int vCode) {
	    
	    PackageInfo pi = null;
	    try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null && pi.versionCode >= vCode) {
                return false;
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            WinLog.e(e);
        }
	    
	    return true;
	}
	
    /**
     * True when the package manager knows the package. A package that is not found is logged and
     * yields false.
     */
    public static boolean isInstall(
    		PackageManager pm, 
    		String packageName) {
    	
    	boolean ret = false;
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
            	ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        	WinLog.e(e);
        }
        
        return ret;
    }
}
