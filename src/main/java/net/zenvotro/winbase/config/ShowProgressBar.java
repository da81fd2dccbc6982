/*
 * Reads once, at class load, the "StartFragmentActivity" entry of the progress bar properties
 * asset and exposes it as a fixed show flag.
 */
package net.zenvotro.winbase.config;

import android.text.TextUtils;

import net.zenvotro.winbase.utils.UtilsAssetsProperties;

/**
 * 显示gif进度条的开关,false--不显示，true--显示
 *
 */
public class ShowProgressBar {
	/**
	 * 配置文件
	 */
	private final static String PATH ="/assets/progressbar/progressbar.properties";
	private static boolean needShow = true;
	static {
		String activityClzName = "StartFragmentActivity";

		String flag = UtilsAssetsProperties.getParameter(PATH, activityClzName);
        // Only the exact value "0" hides the bar; a missing key or any other value keeps it shown.
        needShow = !TextUtils.equals(flag, "0");
	}
	
	public static boolean isNeedShow(){
		return needShow;
	}
	
}
