/*
 * Reports connectivity through ConnectivityManager, tags the WebView user agent, and sends HTTP
 * GET and POST with HttpURLConnection. Both requests share readResponse, which turns a non-200
 * code or a failed body copy into null. Both also disconnect in finally, and any exception is
 * logged and likewise gives null. The request methods are instance methods; the rest are static.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import net.zenvotro.winbase.winlog.WinLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具: 网络状态判断, 以及HTTP GET/POST(失败时返回null).
 * 连接走HttpURLConnection, 因而遵循JVM/系统的标准代理设置.
 */
public class UtilsNetwork {
    private static final String TAG = UtilsNetwork.class.getSimpleName();

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** 追加到WebView User-Agent末尾的应用标识 */
    private static final String USER_AGENT_TAG = " WinCRM";

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWIFIConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network counts, so Wi-Fi that is connected but not active gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 在WebView的User-Agent末尾加上应用标识, 重复调用不会重复添加
     */
    public static void changeUserAgent(WebSettings settings) {
        String ua = settings.getUserAgentString();
        if (ua == null) {
            ua = "";
        }
        // The suffix check keeps repeated calls from adding the tag twice; a null agent becomes
        // just the tag.
        if (!ua.endsWith(USER_AGENT_TAG)) {
            settings.setUserAgentString(ua + USER_AGENT_TAG);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * GET请求, 返回应答内容; 失败或应答码不是200时返回null
     */
    public byte[] getDataByGet(Context context, String url) {
        WinLog.t(TAG, "GET " + url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            return readResponse(conn);
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public byte[] sendDataByPost(Context context, String url, byte[] data) {
        return sendDataByPost(context, url, data, null);
    }

    /**
     * POST请求, 请求体为data; path不为null时, 该文件内容接在data之后发送.
     * 返回应答内容; 失败或应答码不是200时返回null
     */
    public byte[] sendDataByPost(Context context, String url, byte[] data, String path) {
        WinLog.t(TAG, "POST " + url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body is sent as raw bytes, with data first and then the file contents.
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Leaving this block closes the stream, which completes the body before readResponse
            // asks for the response code.
            try (OutputStream os = conn.getOutputStream()) {
                if (data != null) {
                    os.write(data);
                }
                if (path != null) {
                    try (FileInputStream fis = new FileInputStream(path)) {
                        // The file goes out in 8192-byte chunks instead of being read into memory
                        // whole.
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = fis.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    }
                }
            }
            return readResponse(conn);
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] readResponse(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Only 200 counts as success; every other code, including other 2xx codes, is logged and
        // gives null without the body being read.
        if (code != HttpURLConnection.HTTP_OK) {
            WinLog.t(TAG, "response code: " + code);
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A failed copy gives null instead of a partial body.
        if (!UtilsStream.copy(conn.getInputStream(), bos)) {
            return null;
        }
        return bos.toByteArray();
    }
}
