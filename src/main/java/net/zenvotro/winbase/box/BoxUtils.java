package net.zenvotro.winbase.box;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Talks to the box CGI: GET {@code <cgi>?type=<type>[&info=<url-encoded JSON>]}, reply body is
 * plain JSON text. HTTP 200 counts as success.
 */
public class BoxUtils {

    private static final String TAG = BoxUtils.class.getSimpleName();

    /** The box is a device that can not be had here; its CGI address points at this machine. */
    public static final String BOX_APP_CGI = "http://127.0.0.1:18080/cgi-bin/app.cgi";
    public static final String BOX_APP_CGI_SSL = "https://127.0.0.1:18443/cgi-bin/app.cgi";

    /** Type of the navi request; the box answers with the navi plaintext. */
    private static final int TYPE_NAVI = -1;
    private static final int TIMEOUT = 5000;

    private static volatile String sBoxAppCgi = BOX_APP_CGI;

    public static void setBoxAppCgi(String cgi) {
        sBoxAppCgi = cgi;
    }

    /**
     * Fetches the navi from the box on a new thread. On success it is saved through NaviHelper
     * and GET_NAVI_COMPLETE is broadcast locally, as after a navi from the server.
     */
    public static void getNaviAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String navi = query(TYPE_NAVI, null);
                if (navi != null) {
                    NaviHelper.getInstance(WinBase.getApplication()).saveNaviModel(navi);
                    LocalBroadcastManager.getInstance(WinBase.getApplication())
                            .sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
                }
            }
        }).start();
    }

    /**
     * Blocks until the box answers or the timeout passes, then calls protocol.onResult with error
     * 0 and the reply, or -1 and null.
     */
    static void send(BoxProtocolBase protocol) {
        String result = query(protocol.getType(), protocol.getRequestInfo());
        protocol.onResult(protocol.getType(), result == null ? -1 : 0, result);
    }

    private static String query(int type, String info) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            String url = sBoxAppCgi + "?type=" + type;
            if (info != null) {
                url += "&info=" + URLEncoder.encode(info, "UTF-8");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                WinLog.t(TAG, "box type " + type + " http " + conn.getResponseCode());
                return null;
            }
            is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        } finally {
            UtilsClose.close(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
