// Part of the small working replacement of the restaurant's backend server: the HTTPS server, the
// routing of /v1.0/employee/<path>, the token rule, the seed loading, the web pages and uploaded
// files, and the log where SMS / e-mail codes and captcha answers are printed.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** Address the app calls; uploaded files are served under it. */
    static final String SERVER_URL = "https://m.erp-server.example";
    static final String API = "/v1.0/employee/";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final char[] KEY_PASSWORD = "backend-stub".toCharArray();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    /** {"accounts":[...], "shops":[{"id":1,"name":...,<shop content>}, ...], "sessions":{token:{accountId,shopId}}, ...} */
    public final JSONObject state;
    final File dir;
    final Map<String, Endpoint> routes = new HashMap<>();
    /** Uploaded files by URL path, e.g. "/upload/head/1001.jpg". */
    final Map<String, byte[]> files = new HashMap<>();
    private final Object lock = new Object();
    private HttpsServer server;
    private ExecutorService pool;

    Backend() throws IOException {
        dir = new File(System.getProperty("backend.dir", "stubs"));
        state = loadSeed(dir);
        Accounts.install(this);
        Tables.install(this);
        Orders.install(this);
        Bookings.install(this);
        Queue.install(this);
    }

    /** HTTPS on 127.0.0.1:port (or the loopback address in -Dbackend.host) with stubs/server.p12. */
    public static Backend start(int port) throws Exception {
        Backend b = new Backend();
        b.listen(port);
        return b;
    }

    /** start(443), or the port in args[0], and keep running. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        new CountDownLatch(1).await();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            log("stopped");
        }
    }

    /** path relative to /v1.0/employee/, e.g. "shopTable/openTable.do" */
    public void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    /** {"status":0,"msg":"","data":data} */
    public static JSONObject ok(Object data) {
        return ok(data, "");
    }

    public static JSONObject ok(Object data, String msg) {
        return answer(0, msg, data);
    }

    /** {"status":1,"msg":msg} */
    public static JSONObject fail(String msg) {
        return answer(1, msg, null);
    }

    static JSONObject answer(int status, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("status", status);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    /** Server log (stdout). */
    public static void log(String line) {
        System.out.println("[backend " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "] " + line);
        System.out.flush();
    }

    /** Fresh ids for new rows (above every id in the seed). */
    public static int nextId() {
        return ids.incrementAndGet();
    }

    /** Records a code the server "sends" (SMS, e-mail) or shows (captcha) and prints it to the log. */
    void deliver(String kind, String to, String purpose, String code) {
        JSONObject m = new JSONObject(true);
        m.put("kind", kind);
        m.put("to", to);
        m.put("purpose", purpose);
        m.put("code", code);
        m.put("time", System.currentTimeMillis());
        state.getJSONArray("outbox").add(m);
        log(kind + " to " + to + " (" + purpose + "): " + code);
    }

    // ---------------------------------------------------------------- seed

    private static JSONObject loadSeed(File dir) throws IOException {
        File seed = new File(dir, "seed");
        JSONObject st = readJson(new File(seed, "accounts.json"));
        JSONObject template = new JSONObject(true);
        File[] parts = seed.listFiles((d, n) -> n.startsWith("shop-") && n.endsWith(".json"));
        if (parts != null) {
            Arrays.sort(parts);
            for (File f : parts) {
                template.putAll(readJson(f));
            }
        }
        JSONArray shops = st.getJSONArray("shops");
        for (int i = 0; i < shops.size(); i++) {
            JSONObject shop = copy(template);
            shop.putAll(shops.getJSONObject(i));
            shops.set(i, shop);
        }
        for (String k : new String[]{"sessions", "tempTokens", "smsCodes", "emailCodes", "captchas", "wechatTokens"}) {
            st.put(k, new JSONObject(true));
        }
        st.put("outbox", new JSONArray());
        int max = maxId(st);
        if (ids.get() < max) {
            ids.set(max);
        }
        return st;
    }

    static JSONObject readJson(File f) throws IOException {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (RuntimeException e) {
            throw new IOException("seed file " + f + ": " + e.getMessage(), e);
        }
    }

    /** A deep copy of a JSON object. */
    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
    }

    private static int maxId(Object o) {
        int max = 0;
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (e.getKey().equals("id") && e.getValue() instanceof Integer) {
                    max = Math.max(max, (Integer) e.getValue());
                }
                max = Math.max(max, maxId(e.getValue()));
            }
        } else if (o instanceof JSONArray) {
            for (Object e : (JSONArray) o) {
                max = Math.max(max, maxId(e));
            }
        }
        return max;
    }

    // ---------------------------------------------------------------- HTTP

    private void listen(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        String host = System.getProperty("backend.host", "127.0.0.1");
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        log("listening on https://" + host + ":" + port + " (m.erp-server.example, api.weixin.qq.com), seed from " + dir.getAbsolutePath());
    }

    private void serve(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith("/sns/")) {
                Call c = new Call(this, ex);
                byte[] out;
                synchronized (lock) {
                    out = json(WeChat.handle(c));
                }
                send(ex, 200, JSON_TYPE, out);
            } else if (ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("HEAD")) {
                Call.readAll(ex.getRequestBody());
                staticFile(ex, path);
            } else {
                log(ex.getRequestMethod() + " " + path + ": not found");
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            log("error on " + path + ": " + t);
            t.printStackTrace(System.out);
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the connection is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String rel) throws IOException {
        Call c = new Call(this, ex);
        Endpoint e = routes.get(rel);
        if (e == null) {
            log(ex.getRequestMethod() + " " + rel + ": no such endpoint");
            send(ex, 404, JSON_TYPE, json(fail("no such endpoint: " + rel)));
            return;
        }
        byte[] out;
        JSONObject r;
        synchronized (lock) {
            log("-> " + rel + " " + describe(c));
            if (!rel.startsWith("public/") && c.account() == null) {
                r = answer(-1, "登录已失效，请重新登录", null);
            } else {
                try {
                    r = e.handle(c);
                    if (r == null) {
                        r = ok(null);
                    }
                } catch (Exception x) {
                    log("handler " + rel + " failed: " + x);
                    x.printStackTrace(System.out);
                    r = fail("服务器内部错误");
                }
            }
            out = json(r);
        }
        Object data = r.get("data");
        log("<- " + rel + " status " + r.get("status") + (r.getString("msg") == null || r.getString("msg").isEmpty() ? "" : " \"" + r.getString("msg") + "\"")
                + (data instanceof String && ((String) data).length() > 40 ? " data: " + ((String) data).length() + " chars" : ""));
        send(ex, 200, JSON_TYPE, out);
    }

    private static String describe(Call c) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : c.params.entrySet()) {
            String k = p.getKey();
            if (k.equals("tokenCode") || k.equals("deviceType")) {
                continue;
            }
            String v = p.getValue();
            if (k.equals("token") && v.length() > 8) {
                v = v.substring(0, 8) + "…";
            }
            sb.append(k).append('=').append(v).append(' ');
        }
        for (Map.Entry<String, byte[]> f : c.files.entrySet()) {
            sb.append(f.getKey()).append("=<").append(f.getValue().length).append(" bytes> ");
        }
        return sb.toString().trim();
    }

    static byte[] json(JSONObject r) {
        return JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private void staticFile(HttpExchange ex, String path) throws IOException {
        byte[] body;
        synchronized (lock) {
            body = files.get(path);
        }
        File f = new File(new File(dir, "web"), path);
        if (body == null && !path.contains("..") && f.isFile()) {
            body = Files.readAllBytes(f.toPath());
        }
        if (body == null) {
            log("GET " + path + ": not found");
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("GET " + path + " (" + body.length + " bytes)");
        send(ex, 200, contentType(path, body), body);
    }

    private static String contentType(String path, byte[] b) {
        if (path.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
