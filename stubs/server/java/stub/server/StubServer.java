// Stand-in for the app's backend (HTTP API and chat WebSocket on one local port), for tests and the start command.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
    private static final Logger LOG = Logger.getLogger("stub.server"), QUIET = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer web = new MockWebServer();
    private final Api api;

    private StubServer(Api api) {
        this.api = api;
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        Model.Seed seed;
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)) {
            seed = new com.google.gson.Gson().fromJson(in, Model.Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StubServer s = new StubServer(new Api(seed));
        QUIET.setLevel(Level.WARNING);
        s.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        try {
            s.web.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.api.base = "http://127.0.0.1:" + s.web.getPort() + "/";
        return s;
    }

    public int port() {
        return web.getPort();
    }

    public void stop() {
        try {
            web.shutdown();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The last SMS code sent to this phone (the SMS gateway's stand-in), or null. */
    public String lastSmsCode(String phone) {
        synchronized (api) {
            return api.lastSmsCode(phone);
        }
    }

    /** The payment gateway's stand-in: confirms payment of the order (product, member card or coupon pack) with this number. */
    public boolean payOrder(String no) {
        synchronized (api) {
            return api.paid(no);
        }
    }

    /** The back office's stand-in: moves a paid order on (20 to deliver, 21 picking, 22 delivering, 30 delivered). */
    public boolean setOrderStatus(String orderId, int status) {
        synchronized (api) {
            return api.setOrderStatus(orderId, status);
        }
    }

    /** The back office's stand-in: publishes a new app version (forced or not). */
    public void publishVersion(String versionName, String updateContent, boolean force) {
        synchronized (api) {
            JsonObject v = api.seed.appVersion;
            v.addProperty("versionName", versionName);
            v.addProperty("updateContent", updateContent);
            v.addProperty("forceFlag", force ? 1 : 0);
        }
    }

    /** The back office's stand-in: agents go off or come on duty; off duty, a new chat is assigned no agent. */
    public void setAgentsOnDuty(boolean onDuty) {
        synchronized (api) {
            api.agentsOnDuty = onDuty;
        }
    }

    /** The back office's view: this phone's applications of one kind (job, dealer, provider, enterprise) as JSON. */
    public String applications(String phone, String kind) {
        synchronized (api) {
            return api.applications(phone, kind);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        String setting = System.getProperty("app.server", "");
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : setting.contains(":") ? Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)) : 0;
        StubServer s = start(port);
        System.out.println("app.server=127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private MockResponse dispatch(RecordedRequest rr) {
        HttpUrl url = rr.getRequestUrl();
        String path = String.join("/", url.pathSegments());
        if (path.equals("websocket")) return new MockResponse().withWebSocketUpgrade(chat);
        if (path.startsWith("img/")) return image(path);
        if (path.startsWith("h5/download/")) {
            // The body is a short text, not an installable package, though its Content-Type says
            // APK, so Android's installer would not accept the downloaded file.
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody("stand-in package " + path);
        }
        if (path.startsWith("files/")) {
            Api.FilePart f;
            synchronized (api) {
                f = api.files.get(path.substring("files/".length()));
            }
            if (f != null) return new MockResponse().setHeader("Content-Type", f.type).setBody(new Buffer().write(f.bytes));
        }
        Api.Req req = new Api.Req();
        req.method = rr.getMethod();
        req.path = path;
        for (String k : url.queryParameterNames()) req.q.put(k, url.queryParameter(k));
        String auth = rr.getHeader("Authorization");
        if (auth != null) req.token = auth.replaceFirst("(?i)^Bearer\\s+", "").trim();
        try {
            readBody(rr, req);
            Object data;
            synchronized (api) {
                data = api.handle(req);
            }
            Api.Env env = data instanceof Api.Env e ? e : new Api.Env();
            if (env != data) env.data = data;
            return json(200, env);
        } catch (Api.Fail f) {
            Api.Env env = new Api.Env();
            env.code = f.code;
            env.msg = f.getMessage();
            return json(f.http, env);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "request failed: " + path, e);
            Api.Env env = new Api.Env();
            env.code = 500;
            env.msg = "服务器繁忙，请稍后再试";
            return json(500, env);
        }
    }

    private MockResponse json(int http, Api.Env env) {
        JsonElement tree = api.gson.toJsonTree(env);
        return new MockResponse().setResponseCode(http).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(absolute(tree).toString());
    }

    /** Seed paths ("img/...", "h5/...") become URLs on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && (e.getAsString().startsWith("img/") || e.getAsString().startsWith("h5/"))) {
            return new JsonPrimitive(api.base + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) o.add(k, absolute(o.get(k)));
        }
        return e;
    }

    private static void readBody(RecordedRequest rr, Api.Req req) {
        byte[] body = rr.getBody().readByteArray();
        if (body.length == 0) return;
        String type = String.valueOf(rr.getHeader("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) req.q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        } else {
            try {
                req.body = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw Api.fail("请求数据格式错误");
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\""),
            CTYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private static void multipart(byte[] body, String boundary, Api.Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, sep, start), next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), t = CTYPE.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    Api.FilePart part = new Api.FilePart();
                    part.name = f.group(1);
                    part.type = t.find() ? t.group(1) : "application/octet-stream";
                    part.bytes = content;
                    req.files.put(n.group(1), part);
                } else {
                    req.q.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain coloured PNG per image name, standing in for the product photos. */
    private static MockResponse image(String path) {
        int size = 64, rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (size * 3 + 1);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        Buffer ihdr = new Buffer().writeInt(size).writeInt(size).writeByte(8).writeByte(2).writeByte(0).writeByte(0).writeByte(0);
        Buffer png = new Buffer().write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ihdr.readByteArray());
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] buf = new byte[raw.length + 64];
        chunk(png, "IDAT", Arrays.copyOf(buf, z.deflate(buf)));
        chunk(png, "IEND", new byte[0]);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
    }

    private static void chunk(Buffer png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeInt(data.length).writeUtf8(type).write(data).writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ chat socket

    private final WebSocketListener chat = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket ws, String text) {
            int i = text.indexOf('#');
            List<String> out = List.of();
            try {
                JsonObject params = JsonParser.parseString(text.substring(i + 1)).getAsJsonObject();
                synchronized (api) {
                    out = api.chat(Integer.parseInt(text.substring(0, i).trim()), params);
                }
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "bad chat frame: " + text, e);
            }
            for (String f : out) ws.send(f);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
        }
    };
}
