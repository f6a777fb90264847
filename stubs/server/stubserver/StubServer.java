// Stand-in for the app's feed, comment and article servers: HTTPS on 127.0.0.1:443.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** Hosts that answer 503. */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();
    /** Hosts whose feed lacks its keys. */
    public static final Set<String> broken = ConcurrentHashMap.newKeySet();
    static final String DIR = "target/stub-tls/", PASS = "changeit";
    static final String[] HOSTS = {"feed.example", "cf.feed.example", "comments.example", "news-hop.example", "news.example"};
    static HttpsServer server;
    static int nextId = 1;
    static final List<Comment> comments = new ArrayList<>();
    static final Map<String, Set<String>> blocks = new HashMap<>(); // user -> blocked pseudonyms

    static class Comment {
        int ci, pi, v;
        String url, c, ps;
        long ts;
        boolean f;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("ci", ci);
            o.addProperty("c", c);
            o.addProperty("ps", ps);
            o.addProperty("ts", ts);
            if (f) o.addProperty("f", true);
            if (pi > 0) o.addProperty("pi", pi);
            if (v > 0) o.addProperty("v", v);
            return o;
        }
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            if (!new File(DIR + "trust.p12").exists()) makeCerts();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(DIR + "key.p12")) { ks.load(in, PASS.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASS.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine(); // init JSSE now: it breaks if Robolectric puts Conscrypt first later
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void reset() {
        down.clear();
        broken.clear();
        comments.clear();
        blocks.clear();
    }

    static void makeCerts() throws Exception {
        new File(DIR).mkdirs();
        new File(DIR + "key.p12").delete();
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                "-storetype", "PKCS12", "-keystore", DIR + "key.p12", "-storepass", PASS, "-keypass", PASS);
        keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", DIR + "key.p12", "-storepass", PASS,
                "-file", DIR + "stub.pem");
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", DIR + "stub.pem",
                "-storetype", "PKCS12", "-keystore", DIR + "trust.p12", "-storepass", PASS);
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(List.of(args));
        // output to a file: the test JVM's stdout belongs to Surefire
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DIR + "keytool.log"))).start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed, see " + DIR + "keytool.log");
    }

    static void handle(HttpExchange x) {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = x.getRequestURI().getPath();
            int status = 200;
            String type = "application/json";
            byte[] body;
            if (down.contains(host)) {
                status = 503;
                type = "text/plain";
                body = new byte[0];
            } else if (path.equals("/daily")) {
                body = broken.contains(host) ? "{}".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(Paths.get("stubs/server/daily.json"));
            } else if (path.equals("/comment")) {
                JsonObject res;
                if (x.getRequestMethod().equals("POST")) {
                    JsonObject req = null;
                    try {
                        req = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    } catch (RuntimeException e) {
                        status = 400;
                    }
                    res = req == null ? error("Bad request") : post(req, x.getRequestHeaders().getFirst("X-U"));
                } else {
                    res = list(query(x.getRequestURI().getRawQuery(), "u"), x.getRequestHeaders().getFirst("X-U"));
                }
                body = res.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".png")) {
                BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64 * 48; i++) img.setRGB(i % 64, i / 64, path.hashCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                body = out.toByteArray();
                type = "image/png";
            } else {
                body = ("Article text of " + host + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    static String query(String raw, String name) {
        if (raw != null) for (String p : raw.split("&"))
            if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    static JsonObject error(String description) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errDescription", description);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Comment find(String id) {
        for (Comment c : comments) if (String.valueOf(c.ci).equals(id)) return c;
        return null;
    }

    static synchronized JsonObject list(String url, String user) {
        Set<String> blocked = blocks.getOrDefault(user, Set.of());
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment top = comments.get(i);
            if (top.pi != 0 || !Objects.equals(top.url, url) || blocked.contains(top.ps)) continue;
            a.add(top.json());
            for (int j = comments.size() - 1; j > i; j--) {
                Comment r = comments.get(j);
                if (r.pi == top.ci && !blocked.contains(r.ps)) a.add(r.json());
            }
        }
        JsonObject o = new JsonObject();
        o.add("comments", a);
        return o;
    }

    static synchronized JsonObject post(JsonObject req, String user) {
        String action = str(req, "action"), pid = str(req, "pid"), url = str(req, "url");
        boolean hasPid = pid != null && !pid.isEmpty();
        Comment target = hasPid ? find(pid) : null;
        if (action == null || action.equals("post")) {
            String text = str(req, "comment");
            if (text == null || text.trim().length() < 10) return error("Comment too short");
            if (hasPid && (target == null || target.pi != 0 || !Objects.equals(target.url, url))) return error("Unknown comment");
            Comment c = new Comment();
            c.ci = nextId++;
            c.pi = hasPid ? target.ci : 0;
            c.url = url;
            c.c = text;
            c.ps = str(req, "pn");
            c.ts = Instant.now().getEpochSecond();
            comments.add(c);
            target = c;
            action = "post";
        } else if (target == null) {
            return error("Unknown comment");
        } else if (action.equals("flag")) {
            target.f = true;
        } else if (action.equals("block")) {
            blocks.computeIfAbsent(user, k -> new HashSet<>()).add(target.ps);
        } else if (action.equals("upvote")) {
            target.v++;
        } else {
            return error("Bad request");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("action", action);
        if (action.equals("post")) o.add("comment", target.json());
        return o;
    }
}
