/*
 * Part of the stand-in backend (see StandInServer): the resource tree. 393 answers a tree code with its node and
 * the nodes below it, from the same tree the app bundles (assets/bizres/json.txt).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class ResourceService {

    public static final int ERR_NO_NODE = 103930;
    private final Map<String, JSONObject> mNodes = new HashMap<String, JSONObject>();

    public ResourceService() {
        try (InputStream in = ResourceService.class.getResourceAsStream("/assets/bizres/json.txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            index(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("no resource tree", e);
        }
    }

    private void index(JSONObject node) throws Exception {
        mNodes.put(node.getString("treecode"), node);
        JSONArray items = node.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            index(items.getJSONObject(i));
        }
    }

    void register(StandInServer server) {
        server.on(393, this::node);
    }

    private Reply node(Request request) {
        JSONObject node = mNodes.get(request.info.optString("treecode"));
        return node == null ? Reply.error(ERR_NO_NODE) : Reply.ok(node);
    }
}
