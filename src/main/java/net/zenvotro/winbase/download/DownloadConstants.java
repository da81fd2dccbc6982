/*
 * Holds the extra keys and broadcast action strings shared by the download code, plus a check that
 * a downloaded payload belongs to the resource category. Each action getter returns a fixed
 * string, so senders and receivers stay in step only by calling the same getter.
 */
package net.zenvotro.winbase.download;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.model.G398DownloadModel;

public class DownloadConstants {
    public static final String EXTRA_RESOURCE_PATH = "path";
    public static final String EXTRA_RESOURCE_VERSION = "ver";
    public static final String EXTRA_DOWNLOAD_MODEL = "model";
    public static final String EXTRA_SRC_URL = "url";
    public static final String EXTRA_ENABLE = "extra_enable";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TAGS = "tags";
    
    public static final int DOWNLOAD_PAGE_SIZE = 60;
    
    /** package name */
    private static String PACKAGE_NAME = null;

    public static String getResourceDownloadAction() {
        return "cyridex.net.zenvotro.action.ACTION_RES_DOWNLOADED";
    }

    public static String getNewsFilterAction() {
        return "cyridex.net.zenvotro.action.ACTION_NEWS_FILTER";
    }

    public static String getNewDownloadAction() {
        return "cyridex.net.zenvotro.action.ACTION_NEW_DOWNLOAD";
    }

    public static String getDelDownloadAction() {
        return "cyridex.net.zenvotro.action.ACTION_DEL_DOWNLOAD";
    }

    public static String getDownloadFinishedAction() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }
 
        return "cyridex.net.zenvotro.action.ACTION_DOWNLOAD_DONE";
    }
 
    public static String getUnzipPkgAction() {
        return "cyridex.net.zenvotro.action.ACTION_UNZIP_PKG";
    }

    public static String getDownloadServiceAction() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }
 
        return "cyridex.net.zenvotro.action.ACTION_DOWNLOAD_SERVICE";
    }

    public static String getTimeDownloadAction() {
        return "cyridex.net.zenvotro.action.TIME_DOWNLOAD";
    }
    
    /**
     * Parses the content through G398DownloadModel.instance and compares the parsed category.
     * Calling equals on the literal means a null category gives false instead of throwing, and
     * only the exact value "resource" gives true.
     */
    public static boolean isResourceDownloadable(String content) {
        G398DownloadModel model = new G398DownloadModel();
        model.instance(content);
        
        return "resource".equals(model.mCategory);
    }
}
