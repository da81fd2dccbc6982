/*
 * Holds one lazily created, process-wide Properties table that load fills from a classpath
 * resource and the two getParameter overloads read, trimming whitespace from each returned value.
 * load must run before the getters return anything but null or the caller's default. Loading again
 * merges keys into the same table, and later values overwrite earlier ones.
 */
package net.zenvotro.winbase.property;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

public class WinProperty {

    private static final String TAG = WinProperty.class.getSimpleName();
    private static WinProperty sProperty;

    public static final String KEY_AREA_FILE_TYPE = "AREA_FILE_TYPE";
    public static final String KEY_NAVI = "NAVI_ADDRESS";
    public static final String KEY_CONTACTS_CLCT_ENABLE = "CONTACTS_CLCT";
    public static final String KEY_BOX_SSID_HEADER = "BOX_SSID_HEADER";
    public static final String KEY_BOX_RESOURCE_FLAG = "BOX_RESOURCE_FLAG";
    public static final String KEY_SUPPORT_387 = "SUPPORT_387";
    public static final String KEY_SUPPORT_398_VERSION = "SUPPORT_398_VERSION";
    public static final String KEY_MSG_CHANNEL = "MSG_CHANNEL";
    public static final String KEY_LOGOUT_SESSION = "LOGOUT_SESSION";
    public static final String KEY_SVN_ID = "SVN_ID";
    public static final String KEY_DEFAULT_SMSR = "DEFAULT_SMSR";
    public static final String KEY_MAX_DOWNLOAD = "MAX_DOWNLOAD";
    public static final String NEEDPOI = "needPOI";

    private static final String DEFAULT_CONFIG_FILE = "/assets/config.properties";

    private Properties mProperties;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static WinProperty getInstance() {
        if (sProperty == null) {
            sProperty = new WinProperty();
        }
        return sProperty;
    }

    private WinProperty () {
        this.mProperties = new Properties();
    }

    /**
     * A null or empty path falls back to the bundled default resource. The path is resolved by
     * Class.getResourceAsStream, so a leading slash makes it absolute on the classpath. Any
     * failure is logged and leaves the table as it was, including a missing resource, whose null
     * stream makes Properties.load throw. The stream is closed in every case.
     */
    public void load(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            filePath = DEFAULT_CONFIG_FILE;
        }

        InputStream in = null;
        try {
            in = WinProperty.class.getResourceAsStream(filePath);
            this.mProperties.load(in);
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(in);
        }
    }

    /**
     * Returns null when the key is absent, and otherwise the stored value with leading and
     * trailing whitespace removed.
     */
    public String getParameter(String param) {
        String para = null;
        if (this.mProperties != null) {
            para = this.mProperties.getProperty(param);
            if (para != null) {
                para = para.trim();
            }
        }
        return para;
    }

    /**
     * Properties applies the default before trimming, so a padded default also comes back trimmed.
     * Null comes back only when the key is absent and defaultValue is null.
     */
    public String getParameter(String param, String defaultValue) {
        String para = null;
        if (this.mProperties != null) {
            para = this.mProperties.getProperty(param, defaultValue);
            if (para != null) {
                para = para.trim();
            }
        }
        return para;
    }

}
