package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's content servers (not their code): one small server on 127.0.0.1, http on 80 and https on
 * 443, that answers from a data folder (see {@link ContentStore}):
 * <ul>
 * <li>the content API, /api/mte/: latest, popular, featured, latest_reviews, latest_videos, posts/&lt;tag&gt;,
 * posts?post_ids=, each {"posts": [...]}; privacy_config, the data folder's privacy_config.json as it is (404
 * without it);</li>
 * <li>the search API, /api/v1/public/engines/search.json: {"record_count": n, "records": {"page": [...]}};</li>
 * <li>the site's post lookup, /_post/&lt;path&gt;: {"id": n}, where a page of the site that is no post of the
 * content API has id 0, which names no post;</li>
 * <li>the data folder's images and videos, by file name.</li>
 * </ul>
 * The hosts reach it through -Djdk.net.hosts.file=stubs/hosts. The https certificate is made once a process, when
 * the test run or the server starts, and trusted by this process only (see {@link #trustCertificate()}). The
 * server's state is per class loader (one a Robolectric sandbox): stop it when a test is done.
 * Run alone: java -cp gson.jar:classes stubs.server.ContentServer &lt;dataDir&gt;
 */
public class ContentServer {

    private static final String[] HOSTS = {"api.newsapp.example", "api-staging.newsapp.example", "api.swiftype.com",
            "www.technews.example", "images.newsapp.example", "videos.newsapp.example"};

    /** The system property naming the folder of the key and certificate, made once a process. */
    private static final String CERT_DIR = "stubs.server.certificates";

    private static final Listener LISTENER = new Listener();
    private static volatile ContentStore store;
    /** The older generations' feeds, each built from the same data folder. */
    private static final Feeds[] FEEDS = {new TabFeeds(), new CardFeeds(), new TweetFeeds(),
            new CardMediaFeeds(), new CommentFeeds()};

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("content server on 127.0.0.1:80 and :443, data " + args[0]);
    }

    /** Serves the data folder on 127.0.0.1:80 and :443; a second start only changes the data. */
    public static synchronized void start(File dataDir) throws Exception {
        store = new ContentStore(dataDir);
        if (LISTENER.isStarted()) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "application/json", error(e.toString()));
                } finally {
                    exchange.close();
                }
            }
        };
        LISTENER.start("127.0.0.1", handler);
    }

    public static synchronized void stop() {
        LISTENER.stop();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        ContentStore data = store;
        File privacyConfig = data.folder("privacy_config.json");
        if (path.equals("/api/mte/privacy_config") && privacyConfig.isFile()) {
            send(exchange, 200, "application/json; charset=utf-8",
                    ContentStore.text(privacyConfig));
        } else if (path.startsWith("/api/mte/")) {
            String endpoint = decode(path.substring("/api/mte/".length()));
            int page = number(query, "page", 1);
            int limit = number(query, "limit", 20);
            List<JsonObject> posts;
            if (endpoint.equals("latest")) {
                posts = ContentStore.page(data.latest(null), page, limit);
            } else if (endpoint.equals("popular")) {
                posts = ContentStore.page(data.popular(), page, limit);
            } else if (endpoint.equals("featured")) {
                posts = ContentStore.page(data.featured(), page, number(query, "limit", 5));
            } else if (endpoint.equals("latest_reviews")) {
                posts = ContentStore.page(data.latest("review"), page, limit);
            } else if (endpoint.equals("latest_videos")) {
                posts = ContentStore.page(data.latest("video"), page, limit);
            } else if (endpoint.equals("posts") && query.containsKey("post_ids")) {
                posts = data.byIds(query.get("post_ids").get(0));
            } else if (endpoint.startsWith("posts/") && endpoint.indexOf('/', 6) < 0) {
                posts = ContentStore.page(data.byTag(endpoint.substring(6)), page, limit);
            } else {
                send(exchange, 404, "application/json", error("no endpoint " + endpoint));
                return;
            }
            JsonObject body = new JsonObject();
            body.add("posts", ContentStore.array(posts));
            send(exchange, 200, "application/json; charset=utf-8", body.toString());
        } else if (path.equals("/api/v1/public/engines/search.json")) {
            String q = query.containsKey("q") ? query.get("q").get(0) : "";
            int page = number(query, "page", 1);
            int perPage = number(query, "per_page", 20);
            List<String> types = values(query, "filters[page][type][]");
            List<JsonObject> found = data.search(q, types);
            JsonArray records = new JsonArray();
            for (JsonObject post : ContentStore.page(found, page, perPage)) {
                records.add(ContentStore.searchRecord(post, values(query, "fetch_fields[page][]")));
            }
            JsonObject body = new JsonObject();
            body.addProperty("record_count", records.size());
            JsonObject byType = new JsonObject();
            byType.add("page", records);
            body.add("records", byType);
            send(exchange, 200, "application/json; charset=utf-8", body.toString());
        } else if (path.startsWith("/_post/")) {
            JsonObject post = data.byPath(decode(path.substring("/_post".length())));
            JsonObject body = new JsonObject();
            body.add("id", post != null ? post.get("id") : new JsonPrimitive(0));
            send(exchange, 200, "application/json; charset=utf-8", body.toString());
        } else if (answerFeed(exchange, path, query, data)) {
            return;
        } else {
            File file = data.media(decode(path.substring(path.lastIndexOf('/') + 1)));
            if (file == null) {
                send(exchange, 404, "text/plain", "not found: " + path);
                return;
            }
            String type = Files.probeContentType(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private static boolean answerFeed(HttpExchange exchange, String path, Map<String, List<String>> query,
            ContentStore data) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        for (Feeds feeds : FEEDS) {
            Feeds.Answer answer = feeds.answer(host, path, query, data);
            if (answer != null) {
                if (answer.code / 100 == 3) {
                    exchange.getResponseHeaders().set("Location", answer.body);
                }
                send(exchange, answer.code, answer.type, answer.body);
                return true;
            }
        }
        return false;
    }

    /**
     * Makes, once a process, a key and self-signed certificate for every host here with the JDK's keytool, and a
     * trust store that holds the certificate alone, and points this process's javax.net.ssl.trustStore at it. The
     * app's https clients read that store when they are built, so this must run before the first of them: start()
     * calls it, and so does {@link TrustAtRunStart} when the test run begins.
     */
    public static synchronized void trustCertificate() throws Exception {
        if (System.getProperty(CERT_DIR) == null) {
            File certDir = Files.createTempDirectory("content-server").toFile();
            makeCertificate(certDir);
            System.setProperty(CERT_DIR, certDir.getPath());
        }
        System.setProperty("javax.net.ssl.trustStore", new File(System.getProperty(CERT_DIR), "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /**
     * The server's context, from the first security provider: under Robolectric that is Conscrypt, whose EC
     * parameters break the JDK's own TLS classes once it is installed. The stub collector serves with it too.
     */
    public static SSLContext sslContext() throws Exception {
        trustCertificate();
        KeyStore keys = load(new File(System.getProperty(CERT_DIR), "server.p12"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
        return ssl;
    }

    private static void makeCertificate(File certDir) throws Exception {
        File keyStore = new File(certDir, "server.p12");
        File trust = new File(certDir, "trust.p12");
        Set<String> hosts = new LinkedHashSet<>();
        for (String host : HOSTS) {
            hosts.add(host);
        }
        for (String host : PrivacyServer.HOSTS) {
            hosts.add(host);
        }
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile != null && new File(hostsFile).isFile()) {
            for (String line : Files.readAllLines(new File(hostsFile).toPath(), StandardCharsets.UTF_8)) {
                String[] names = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < names.length && names[0].startsWith("127."); i++) {
                    hosts.add(names[i]);
                }
            }
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : hosts) {
            san.append(",dns:").append(host);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize",
                "2048", "-validity", "7", "-dname", "CN=stub content server", "-ext", san.toString(), "-keystore",
                keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", load(keyStore).getCertificate("server"));
        try (OutputStream out = Files.newOutputStream(trust.toPath())) {
            trusted.store(out, "changeit".toCharArray());
        }
        for (File file : new File[]{certDir, keyStore, trust}) {
            file.deleteOnExit();
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            keys.load(in, "changeit".toCharArray());
        }
        return keys;
    }

    /** All of a stream, as the stub servers read requests and tools' output. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!query.containsKey(name)) {
                query.put(name, new ArrayList<String>());
            }
            query.get(name).add(value);
        }
        return query;
    }

    private static List<String> values(Map<String, List<String>> query, String name) {
        return query.containsKey(name) ? query.get(name) : new ArrayList<String>();
    }

    private static int number(Map<String, List<String>> query, String name, int otherwise) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name).get(0).trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body.toString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
