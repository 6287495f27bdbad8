/*
 * Stand-in for the app's backend servers, which can't be had here: one small local HTTP server that
 * serves every endpoint the app calls, for both parts, on one in-memory state (see Store).
 * - courier part: ApiUrls paths under the base URL from the setting cityexpress.server, envelope
 *   {success,code,message,object} (CourierApi);
 * - sender part: the literal http://<host>:6161/Arrive/... and /PushServer/... URLs, reached through
 *   the JVM's http.proxyHost/http.proxyPort, so requests may come in proxy form; envelope
 *   {state,response_data_key,...} (SenderApi);
 * - the OSS stand-in's PutObject (PUT /<bucket>/<key>), served back at GET /oss/<bucket>/<key>;
 * - the SMS stand-in's POST /sms/getVerificationCode;
 * - the sender part's static pages /Arrive/<name>.html, from /standin/pages/ on the class path.
 * SMS codes and image captcha answers are written to System.out, where a tester reads them.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final CourierApi courier;
    private final SenderApi sender;

    private BackendServer(HttpServer server) {
        this.server = server;
        this.store = new Store("http://127.0.0.1:" + server.getAddress().getPort());
        this.courier = new CourierApi(store);
        this.sender = new SenderApi(store);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackendServer b = new BackendServer(http);
            http.createContext("/", b::handle);
            http.setExecutor(b.executor);
            http.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code the server sent to a phone (what a tester reads off the phone or the log). */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The text of an image captcha, by the captchaKey the app got with the image. */
    public String captchaText(String captchaKey) {
        synchronized (store) {
            return store.captchas.get(captchaKey);
        }
    }

    /**
     * The only way a payment completes: marks an order (its id) or a recharge (id "R..." as in
     * pendingRechargeId) paid. False if there is no such unpaid order or recharge.
     */
    public boolean markPaid(String id) {
        synchronized (store) {
            return store.markPaid(id);
        }
    }

    /** The newest unpaid recharge of the account with this phone, or null. */
    public String pendingRechargeId(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            String id = null;
            for (Store.Recharge r : store.recharges.values()) if (u != null && r.userId == u.id && !r.paid) id = r.id;
            return id;
        }
    }

    /** The review of a courier application: approves (status 3) or rejects (status 4) it. */
    public boolean reviewApplication(String phone, boolean approve) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            if (u == null || u.applyStatus != 2) return false;
            u.applyStatus = approve ? 3 : 4;
            store.addMessage(u.id, approve ? "审核通过" : "审核未通过",
                    approve ? "您的闪递员申请已通过审核" : "您的闪递员申请未通过审核，请重新提交资料", null, System.currentTimeMillis());
            return true;
        }
    }

    /** Marks a courier's WeChat bound, as binding in WeChat would; false for an unknown phone. */
    public boolean bindWeChat(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            if (u == null) return false;
            u.weChatBound = true;
            return true;
        }
    }

    /**
     * Publishes a new version of the sender app: getConsumerAppVersion then announces it (forced for
     * installed versions below coverversion), and the apk is served at its download URL.
     */
    public void releaseConsumerApp(int versioncode, int coverversion, String updatelog, byte[] apk) {
        synchronized (store) {
            JsonObject v = new JsonObject();
            v.addProperty("versioncode", versioncode);
            v.addProperty("coverversion", coverversion);
            v.addProperty("downloadurl", store.putObject("app", "cityexpress-" + versioncode + ".apk", apk));
            v.addProperty("updatelog", updatelog);
            store.config.add("consumerAppVersion", v);
        }
    }

    /** The feedback a user sent (the back office's inbox), oldest first: the parameters as sent. */
    public List<Map<String, String>> feedback(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonObject f : store.feedback) {
                if (u == null || f.get("userId").getAsInt() != u.id) continue;
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : f.entrySet()) params.put(e.getKey(), e.getValue().getAsString());
                list.add(params);
            }
            return list;
        }
    }

    /**
     * The back office enters a quick order (快送, expressOrderType 2), which no app here publishes:
     * a waiting order in the city with its pick-up point at the position; its id.
     */
    public int publishQuickOrder(String city, double latitude, double longitude, String receiverMobile, String receiveRemark) {
        synchronized (store) {
            return store.newQuickOrder(city, String.valueOf(latitude), String.valueOf(longitude), receiverMobile, receiveRemark).id;
        }
    }

    /** The back office publishes an app version (config appVersion): its versionCode text and download URL. */
    public void setAppVersion(String version, String downloadUrl) {
        synchronized (store) {
            JsonObject v = store.config.getAsJsonObject("appVersion");
            v.addProperty("version", version);
            v.addProperty("downloadUrl", downloadUrl);
        }
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(b.baseUrl());
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // A trailing %20 (the courier part's deliverPickUpOrder URL) is dropped with trim().
            String path = ex.getRequestURI().getPath().trim();
            byte[] body = readAll(ex.getRequestBody());
            log(method + " " + ex.getRequestURI());
            if ("PUT".equals(method)) {
                putObject(ex, path, body);
                return;
            }
            if (path.startsWith("/oss/")) {
                byte[] data;
                synchronized (store) {
                    data = store.objects.get(path.substring("/oss/".length()));
                }
                if (data == null) {
                    send(ex, 404, error(404, "对象不存在"));
                } else {
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                    ex.sendResponseHeaders(200, data.length);
                    ex.getResponseBody().write(data);
                    ex.close();
                }
                return;
            }
            if (path.startsWith("/Arrive/") && path.endsWith(".html")) {
                sendPage(ex, path.substring("/Arrive/".length()));
                return;
            }
            Req req = new Req(ex, body);
            JsonObject out;
            synchronized (store) {
                if (path.startsWith("/Arrive/") || path.startsWith("/PushServer/")) {
                    out = sender.handle(path, req);
                } else if ("/sms/getVerificationCode".equals(path)) {
                    store.sendSms(req.get("phone"), 6);
                    out = CourierApi.ok(null);
                } else {
                    out = courier.handle(path, req);
                }
            }
            if (out == null) send(ex, 404, error(404, "接口不存在"));
            else send(ex, 200, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(500, "服务器异常"));
        }
    }

    /** PutObject from the OSS stand-in: PUT /<bucket>/<key> (path style). */
    private void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        String p = path.startsWith("/oss/") ? path.substring(5) : path.substring(1);
        int slash = p.indexOf('/');
        if (slash <= 0) {
            send(ex, 400, error(400, "缺少对象名"));
            return;
        }
        synchronized (store) {
            store.putObject(p.substring(0, slash), p.substring(slash + 1), body);
        }
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        JsonObject o = new JsonObject();
        o.addProperty("ETag", etag);
        send(ex, 200, o);
    }

    /** The sender part's static pages (FAQ, price table, registration licence): /standin/pages/<name>. */
    private static void sendPage(HttpExchange ex, String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/standin/pages/" + name);
        if (in == null) {
            send(ex, 404, error(404, "页面不存在"));
            return;
        }
        byte[] page;
        try {
            page = readAll(in);
        } finally {
            in.close();
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, page.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(page);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("state", code);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One request: query and form/multipart body merged; file parts kept apart. */
    static final class Req {
        final Headers headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(HttpExchange ex, byte[] body) {
            headers = ex.getRequestHeaders();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type == null) type = "";
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(type, body);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** A parameter; missing, empty and "null" all count as absent. */
        String get(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        double num(String name, double def) {
            try {
                return get(name) == null ? def : Double.parseDouble(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int integer(String name, int def) {
            return (int) num(name, def);
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                }
            }
        }

        private void parseMultipart(String type, byte[] body) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).split(";")[0].trim();
            if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
            // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int pos = text.indexOf(delimiter);
            while (pos >= 0) {
                int start = pos + delimiter.length();
                if (text.startsWith("--", start)) break;
                int next = text.indexOf("\r\n" + delimiter, start);
                if (next < 0) break;
                int headerEnd = text.indexOf("\r\n\r\n", start);
                if (headerEnd < 0 || headerEnd > next) break;
                String partHeaders = text.substring(start, headerEnd);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
                String name = attribute(partHeaders, "name");
                String fileName = attribute(partHeaders, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next + 2;
            }
        }

        private static String attribute(String headers, String name) {
            int i = headers.indexOf(" " + name + "=\"");
            if (i < 0) i = headers.indexOf(";" + name + "=\"");
            if (i < 0) return null;
            int from = i + name.length() + 3;
            int to = headers.indexOf('"', from);
            return to < 0 ? null : headers.substring(from, to);
        }
    }
}
