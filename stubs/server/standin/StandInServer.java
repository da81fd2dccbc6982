/*
 * Stand-in for the app's backend, which can not be had here. A small HTTP server on 127.0.0.1 that speaks the
 * app's wire format (net.zenvotro.winbase.parser.ParserManager / Response): the navi reply, then encrypted
 * "type" + "info" requests answered with binary replies. Each protocol is answered by a handler of a service
 * class (BaseService, UserService, ResourceService, MessageService, MemberService, MallService, ContentService,
 * ScanService, WebService, AdvertService) that keeps its data in memory. Port: system property standin.port
 * (default 18080), or the first argument when started on its own. It also stands in for the outside web: start()
 * makes it the JVM's HTTP proxy (http.proxyHost/proxyPort; loopback stays direct), and it answers a request for
 * another host (the app's start-up probe of an outside site) with an empty page.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StandInServer {

    /** One decoded request. */
    public static class Request {
        public int type;
        public JSONObject info;
        public byte[] file;
        /** The account token the app sent, null without one. */
        public String token;
    }

    /** One reply: an error code, a JSON content and an optional file. */
    public static class Reply {
        public final int error;
        public final String content;
        public final byte[] file;

        public Reply(int error, String content, byte[] file) {
            this.error = error;
            this.content = content;
            this.file = file;
        }

        public static Reply ok(JSONObject content) {
            return new Reply(0, content.toString(), null);
        }

        public static Reply error(int error) {
            return new Reply(error, "{}", null);
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final byte[] NAVI_KEY = "zenvotro-navi".getBytes(StandardCharsets.UTF_8);

    public final BaseService mBase = new BaseService();
    public final UserService mUsers = new UserService();
    public final ResourceService mResources = new ResourceService();
    public final MessageService mMessages = new MessageService();
    public final MemberService mMembers = new MemberService();
    public final MallService mMall = new MallService();
    public final ContentService mContent = new ContentService();
    public final ScanService mScans = new ScanService();
    public final WebService mWeb = new WebService();
    public final AdvertService mAdverts = new AdvertService();
    private final HttpServer mServer;
    private final int mPort;
    private final String mSalt = UUID.randomUUID().toString();
    private final Map<Integer, Handler> mHandlers = new HashMap<Integer, Handler>();
    private int mLoginType;

    public StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mPort = mServer.getAddress().getPort();
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/navi", this::navi);
        mServer.createContext("/query", this::query);
        mServer.createContext("/upload", this::upload);
        mServer.createContext("/files", ex -> mContent.files(ex));
        mServer.createContext("/avatars", ex -> mMembers.serveFile(ex));
        mServer.createContext("/web/", ex -> mWeb.pages(ex));
        mServer.createContext("/adverts", ex -> mAdverts.serveFile(ex));
        mServer.createContext("/img", ex -> AdvertService.serve(ex, mMall.mPictures));
        mServer.createContext("/", this::outside);
        mBase.register(this);
        mUsers.register(this);
        mResources.register(this);
        mMessages.register(this);
        mMembers.register(this);
        mContent.register(this);
        mScans.register(this);
        mMall.register(this);
        mWeb.register(this);
        mAdverts.register(this);
        // 399 serves the retail home page's data sources besides the error-code table
        final Handler codes = mHandlers.get(399);
        on(399, request -> {
            Reply home = mMall.homeData(request);
            return home != null ? home : codes.handle(request);
        });
    }

    /** Starts a server with every service on the port of the setting standin.port. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 18080));
        server.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.mPort));
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public void on(int type, Handler handler) {
        mHandlers.put(type, handler);
    }

    /** Refuses the next request of that type with error, then answers as before. */
    public void refuseOnce(final int type, final int error) {
        final Handler handler = mHandlers.get(type);
        on(type, request -> {
            on(type, handler);
            return Reply.error(error);
        });
    }

    /** The login type the navi hands out (0-4, see StartFragmentActivityInitiator). */
    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public String base() {
        return "http://127.0.0.1:" + mPort;
    }

    private void navi(HttpExchange ex) throws IOException {
        JSONObject navi = new JSONObject();
        try {
            navi.put("url", base());
            navi.put("salt", mSalt);
            navi.put("queryUrl", base() + "/query");
            navi.put("uploadUrl", base() + "/upload");
            navi.put("loginUrl", base() + "/login");
            navi.put("loginType", mLoginType);
            navi.put("syncPeriod", 0);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, xor(navi.toString().getBytes(StandardCharsets.UTF_8), NAVI_KEY));
    }

    /** A proxied request for an outside host gets an empty page; anything else here is unknown. */
    private void outside(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        send(ex, host != null && !host.equals("127.0.0.1") ? 200 : 404, new byte[0]);
    }

    private void query(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = URI.create(ex.getRequestURI().toString()).getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!params.containsKey("type") || !params.containsKey("info")) {
            send(ex, 400, new byte[0]);
            return;
        }
        Request request = new Request();
        request.type = Integer.parseInt(params.get("type"));
        byte[] info = xor(Base64.getUrlDecoder().decode(params.get("info")), infoKey());
        answer(ex, request, new String(info, StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        ByteBuffer body = ByteBuffer.wrap(readAll(ex.getRequestBody()));
        Request request = new Request();
        request.type = body.getShort();
        byte[] info = new byte[body.getInt()];
        body.get(info);
        if (body.remaining() >= 4) {
            int fileLength = body.getInt();
            if (fileLength > 0 && fileLength <= body.remaining()) {
                request.file = new byte[fileLength];
                body.get(request.file);
                request.file = xor(request.file, infoKey());
            }
        }
        answer(ex, request, new String(xor(info, infoKey()), StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange ex, Request request, String info) throws IOException {
        Handler handler = mHandlers.get(request.type);
        if (handler == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        Reply reply;
        try {
            request.info = new JSONObject(info);
            request.token = request.info.optString("token", null);
            reply = handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
            return;
        }
        byte[] content = xor(reply.content.getBytes(StandardCharsets.UTF_8), infoKey());
        byte[] file = reply.file == null ? new byte[0] : xor(reply.file, infoKey());
        ByteBuffer out = ByteBuffer.allocate(14 + content.length + file.length);
        out.putShort((short) request.type).putInt(reply.error).putInt(content.length).put(content);
        out.putInt(file.length).put(file);
        send(ex, 200, out.array());
    }

    private byte[] infoKey() {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(mSalt.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("standin.port", args[0]);
        }
        StandInServer server = start();
        System.out.println("stand-in server on " + server.base() + "/navi");
    }
}
