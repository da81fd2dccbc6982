/*
 * Loads a properties file from the class path by absolute resource path and returns one trimmed
 * value.
 */
package net.zenvotro.winbase.utils;

import java.io.InputStream;
import java.util.Properties;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 读取类路径中的 properties 文件, 如 "/assets/progressbar/progressbar.properties"
 */
public class UtilsAssetsProperties {

    /** @return 去掉首尾空白的值; 文件或键不存在时为 null */
    public static String getParameter(String path, String key) {
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = UtilsAssetsProperties.class.getResourceAsStream(path);
            // A missing resource gives a null stream, so load throws; that is logged and p stays
            // empty, which makes the result null.
            p.load(in);
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(in);
        }
        String value = p.getProperty(key);
        return value == null ? null : value.trim();
    }
}
