/*
 * Part of the stand-in backend (see StandInServer): start-page adverts. It holds adverts, each with its image (a
 * PNG made here at start, served over HTTP under /adverts/), its show time in seconds, the node a tap opens and its
 * start and end times; 330 serves, in the order held, those whose time holds now.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class AdvertService {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private StandInServer mServer;
    /** Adverts {advertName, advertTreeCode, advertDuration, advertImgFileName, advertStartTime, advertEndTime}. */
    public final List<JSONObject> mAdverts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Advert images served under /adverts/, by name. */
    public final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

    public AdvertService() {
        try {
            LocalDateTime now = LocalDateTime.now();
            mFiles.put("newyear.png", png(new Color(0xE5, 0x39, 0x35)));
            mFiles.put("spring.png", png(new Color(0xFB, 0x8C, 0x00)));
            add("新年特惠", "tab_mall", 3, "newyear.png", now.minusDays(40), now.minusDays(10));
            add("春季新品上市", "tab_home", 3, "spring.png", now.minusDays(1), now.plusDays(30));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds an advert showing file for seconds from start to end. */
    public void add(String name, String treeCode, int seconds, String file, LocalDateTime start, LocalDateTime end)
            throws Exception {
        JSONObject advert = new JSONObject().put("advertName", name).put("advertTreeCode", treeCode);
        advert.put("advertDuration", String.valueOf(seconds)).put("advertImgFileName", file);
        advert.put("advertStartTime", start.format(TIME)).put("advertEndTime", end.format(TIME));
        mAdverts.add(advert);
    }

    void register(StandInServer server) {
        mServer = server;
        server.on(330, this::adverts);
    }

    /** {userid, longitude, latitude} -> {advert: [advert with its advertImgUrl]}, the current ones only. */
    private Reply adverts(Request request) throws Exception {
        String now = LocalDateTime.now().format(TIME);
        JSONArray list = new JSONArray();
        synchronized (mAdverts) {
            for (JSONObject advert : mAdverts) {
                if (advert.getString("advertStartTime").compareTo(now) <= 0
                        && now.compareTo(advert.getString("advertEndTime")) <= 0) {
                    JSONObject item = new JSONObject(advert.toString());
                    item.put("advertImgUrl", mServer.base() + "/adverts/" + advert.getString("advertImgFileName"));
                    list.put(item);
                }
            }
        }
        return Reply.ok(new JSONObject().put("advert", list));
    }

    public void serveFile(HttpExchange ex) throws IOException {
        serve(ex, mFiles);
    }

    /** Answers with the PNG that files holds under the path's last part, or 404. */
    static void serve(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = files.get(path.substring(path.lastIndexOf('/') + 1));
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, data.length);
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
