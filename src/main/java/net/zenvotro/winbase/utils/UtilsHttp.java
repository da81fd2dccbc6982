/*
 * Probes a URL with a plain GET and reports only its HTTP status code.
 */
package net.zenvotro.winbase.utils;

import java.net.HttpURLConnection;
import java.net.URL;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * HTTP 工具
 */
public class UtilsHttp {

    private static final int TIMEOUT = 5000;

    /** GET url, @return HTTP 状态码, 连接失败时为 -1 */
    public static int httpGetTextCode(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Every status, including 404 or 500, is returned as is; -1 means the request threw,
            // for example after the 5-second connect or read timeout.
            return conn.getResponseCode();
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return -1;
    }
}
