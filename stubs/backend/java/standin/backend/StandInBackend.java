// Stand-in back end (stubs/backend): replaces the pharmacy server the app talks to; not part of the app.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small working stand-in for the app's pharmacy back end, on 127.0.0.1 only: the JSON API of
 * AppApi, Api and ChatApi (POST, envelope {"header":{"token"},"body":{...}}), the upload endpoints,
 * the files they store, generated images, the update APK and the two H5 pages. Data lives in
 * memory (see Store), seeded from data.json.
 */
public final class StandInBackend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final long FIXED_TIME = 1704067200000L;  // 2024-01-01

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String baseUrl;
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] apk;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : System.getProperty("standin.backend.data", "stubs/backend/data.json"));
        System.out.println("Stand-in back end on " + start(port, data).getBaseUrl());
    }

    /**
     * XMPP port and domain from the system properties standin.xmpp.port / standin.xmpp.domain, the
     * chat server's push endpoint from standin.xmpp.push (see setChatPush).
     */
    public static StandInBackend start(int port, File dataFile) throws IOException {
        StandInBackend backend = start(port, dataFile, Integer.getInteger("standin.xmpp.port", 5222),
                System.getProperty("standin.xmpp.domain", "cluster.openfire"));
        backend.setChatPush(System.getProperty("standin.xmpp.push"));
        return backend;
    }

    /** Port 0 takes any free port. */
    public static StandInBackend start(int port, File dataFile, int xmppPort, String xmppDomain) throws IOException {
        return new StandInBackend(port, dataFile, xmppPort, xmppDomain);
    }

    private StandInBackend(int port, File dataFile, int xmppPort, String xmppDomain) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(seed, baseUrl, xmppPort, xmppDomain);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The last SMS code sent to a mobile and not yet used for a login, or null (the "SMS" is printed). */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** Sets the version record offered (below lowest the update is forced); a null newest leaves none. */
    public void offerVersion(String newest, String lowest) {
        synchronized (store) {
            store.version.addProperty("androidNewestVersionName", newest);
            store.version.addProperty("androidLowestVersionName", lowest);
        }
        synchronized (this) {
            apk = null;  // its bytes name the version
        }
    }

    /** The next count saves of the notification settings are refused with a business error, the settings left as they were. */
    public void refuseMsgSettingSaves(int count) {
        synchronized (store) {
            store.msgSettingRefusals = count;
        }
    }

    /** Pharmacist pharmacistId audits a prescription the way the app's checkPrescription call does (isPass 0 passes, else rejects with reason). */
    public void auditAs(String pharmacistId, String presId, int isPass, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("presId", presId);
        body.addProperty("isPass", isPass);
        body.addProperty("reason", reason);
        synchronized (store) {
            store.secured.get("/appService/prescription/checkPrescription").call(pharmacistId, body);
        }
    }

    /**
     * Where order and prescription changes are sent as the chat server's system messages: its
     * loopback push endpoint (stubs/xmpp); null sends none.
     */
    public void setChatPush(String url) {
        synchronized (store) {
            store.chatPush = url;
        }
    }

    /** Adds a prescription like likePresId, waiting for its first audit; gives its id. */
    public String newPrescription(String likePresId) {
        synchronized (store) {
            return store.newPrescription(likePresId);
        }
    }

    /** Adds a consult order like likeOrderId, waiting to be accepted; gives its id. */
    public String newConsultOrder(String likeOrderId) {
        synchronized (store) {
            return store.newConsultOrder(likeOrderId);
        }
    }

    /** The order and prescription changes recorded so far by Store.onOrderChanged. */
    public List<JsonObject> getEvents() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The chat module joins IM_FILE_SERVER_URL and "/fms/..." into a double slash, which
            // URI.getPath() would read as an authority: take the raw request target instead.
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/"), method = ex.getRequestMethod();
            if ("POST".equals(method) && path.matches("/oss/oss/upload|/fms/imagesUpload|/fms/filesUpload")) {
                upload(ex, path);
            } else if ("POST".equals(method)) {
                api(ex, path);
            } else if (("GET".equals(method) || "HEAD".equals(method)) && path.equals("/download/" + Store.str(store.version, "apkName"))) {
                apk(ex);
            } else if ("GET".equals(method) && path.startsWith("/files/") && file(path.substring(7)) != null) {
                send(ex, 200, URLConnection.guessContentTypeFromName(path), file(path.substring(7)));
            } else if ("GET".equals(method) && path.matches("/img/[\\w-]+\\.png")) {
                send(ex, 200, "image/png", image(path));
            } else if ("GET".equals(method) && path.startsWith("/nfysH5/")) {
                page(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- JSON API

    private void api(HttpExchange ex, String path) throws IOException {
        Store.Api open = store.open.get(path), secured = store.secured.get(path);
        if (open == null && secured == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject req = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject header = req.has("header") ? req.getAsJsonObject("header") : new JsonObject();
        JsonObject body = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
        JsonObject reply;
        synchronized (store) {
            String uid = store.tokens.get(Store.str(header, "token"));
            if (open == null && uid == null) {
                sendJson(ex, 401, envelope("401", "登录验证失效，请重新登录", null));
                return;
            }
            // Every body carries the caller's roleId, except getMessage's, which names "employee_" + id.
            boolean sameUser = open != null || (body.has("roleId") ? uid.equals(Store.str(body, "roleId"))
                    : ("employee_" + uid).equals(Store.str(body, "userId")));
            try {
                reply = !sameUser ? envelope("1010", "请求用户与登录用户不一致", null)
                        : envelope("0", "操作成功", (open != null ? open : secured).call(uid, body));
            } catch (Store.ApiError e) {
                reply = envelope(e.code, e.getMessage(), null);
            }
        }
        sendJson(ex, 200, reply);
    }

    private static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("responseTime", Store.now());
        if (data != null) o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- uploads and stored files

    private void upload(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/oss/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                if (auth == null || !auth.startsWith("Bearer ") || !store.tokens.containsKey(auth.substring(7))) {
                    sendJson(ex, 401, envelope("401", "登录验证失效，请重新登录", null));
                    return;
                }
            }
        }
        String[] name = new String[1];
        byte[] bytes = filePart(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()), name);
        if (bytes == null) {
            sendJson(ex, 400, envelope("1", "no file part", null));
            return;
        }
        String ext = name[0].matches(".*\\.[A-Za-z0-9]{1,5}") ? name[0].substring(name[0].lastIndexOf('.')).toLowerCase() : "";
        String url;
        synchronized (files) {
            String stored = "f" + (files.size() + 1) + ext;
            files.put(stored, bytes);
            url = baseUrl + "/files/" + stored;
        }
        JsonObject item = new JsonObject(), reply = new JsonObject();
        JsonArray list = new JsonArray();
        if (path.startsWith("/oss/")) {
            item.addProperty("uploadFilePath", url);
            reply = envelope("0", "操作成功", item);
        } else {
            // The chat module reads these answers byte by byte as chars: keep them ASCII.
            if (path.endsWith("imagesUpload")) {
                item.addProperty("t_path", url);
                item.addProperty("o_path", url);
            } else {
                item.addProperty("path", url);
            }
            list.add(item);
            reply.add("list", list);
        }
        sendJson(ex, 200, reply);
    }

    private byte[] file(String name) {
        synchronized (files) {
            return files.get(name);
        }
    }

    /** The first part of a multipart/form-data body that has a filename; name[0] gets the filename. */
    static byte[] filePart(String contentType, byte[] raw, String[] name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String delim = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(raw, StandardCharsets.ISO_8859_1);  // one char per byte: indices match
        for (int p = s.indexOf(delim); p >= 0; ) {
            int next = s.indexOf("\r\n" + delim, p + delim.length()), headEnd = s.indexOf("\r\n\r\n", p);
            if (next < 0) break;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headEnd > 0 && headEnd < next ? s.substring(p, headEnd) : "");
            if (m.find()) {
                name[0] = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] out = new byte[next - headEnd - 4];
                System.arraycopy(raw, headEnd + 4, out, 0, out.length);
                return out;
            }
            p = next + 2;
        }
        return null;
    }

    /** A plain square in a colour taken from the file name, for avatars and goods pictures. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- update APK

    /** A zip of our own making, apkSizeKb big; ETag = quoted upper-case MD5 hex; Range gives 206. */
    private void apk(HttpExchange ex) throws IOException {
        byte[] bytes = apkBytes();
        int from = 0, to = bytes.length - 1, code = 200;
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("ETag", "\"" + Store.md5(bytes) + "\"");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + Store.str(store.version, "apkName") + "\"");
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        send(ex, code, "application/vnd.android.package-archive", part);
    }

    private synchronized byte[] apkBytes() throws IOException {
        if (apk != null) return apk;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry text = new ZipEntry("STAND-IN.txt"), filler = new ZipEntry("assets/filler.bin");
            text.setTime(FIXED_TIME);  // fixed times keep the bytes, and so the ETag, the same on every start
            filler.setTime(FIXED_TIME);
            zip.putNextEntry(text);
            zip.write(("Stand-in update package, version " + Store.str(store.version, "androidNewestVersionName") + "\n"
                    + Store.str(store.version, "updateInfo") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(filler);
            byte[] bytes = new byte[store.version.get("apkSizeKb").getAsInt() * 1024];
            new Random(42).nextBytes(bytes);  // random bytes do not deflate: the file keeps its size
            zip.write(bytes);
        }
        return apk = out.toByteArray();
    }

    // ---------------------------------------------------------------- H5 pages

    private void page(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        String self = baseUrl + ex.getRequestURI(), html;
        String[] seg = path.split("/");  // "", "nfysH5", page, ...
        synchronized (store) {
            if (seg.length == 3 && seg[2].equals("prescriptionDetail")) {
                html = H5Pages.prescription(store, q.get("orderId"), self);
            } else if (seg.length == 6 && seg[2].equals("productDetail")) {
                html = H5Pages.product(store, seg[3], seg[4], seg[5], q.get("token"), self);
            } else {
                html = null;
            }
        }
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- plumbing

    private static void sendJson(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }
}
