package stubs.collector;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import stubs.server.ContentServer;
import stubs.server.Listener;
import stubs.server.PrivacyServer;

/**
 * Stand-in for the analytics and privacy servers that the bundled SDK code names (not their code): one small server on
 * 127.0.0.2, http on 80 and https on 443 with the content server's certificate, that records every request it
 * receives and answers in the shapes the code reads:
 * <ul>
 * <li>the event batch endpoint, POST /v1/public/yql (R.string.ANALYTICS_ENDPOINT_URL's host): the body
 * q=INSERT INTO data.track2 (trackdata) VALUES ('&lt;base64 of gzipped {"r": [events], "bp": {...}}&gt;') is
 * unpacked into its events; answer 200;</li>
 * <li>the direct event endpoint, GET /p (geo host): the query is the event; answer 200;</li>
 * <li>the push registrar, POST /registrar/register and /registrar/unregister: a JSON device record; answer 200;</li>
 * <li>the privacy hosts (consent check and record, consent page, dashboard session and page) through
 * {@link PrivacyServer}, which keeps each device's consent answer.</li>
 * </ul>
 * The hosts reach it through -Djdk.net.hosts.file=stubs/hosts. Its state is per class loader (one a Robolectric
 * sandbox): stop it when a test is done.
 */
public class Collector {

    private static final Listener LISTENER = new Listener();
    private static final List<Received> received = new ArrayList<>();

    /** One request as the collector got it. */
    public static class Received {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String host, String path, Map<String, String> query, Map<String, String> headers,
                 String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body as JSON, or null when it isn't. */
        public JsonObject json() {
            try {
                JsonElement json = JsonParser.parseString(body);
                return json.isJsonObject() ? json.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The unpacked {"r": [...], "bp": {...}} of an event batch, or null when this is none. */
        public JsonObject batch() {
            String q = form(body).get("q");
            int start = q == null ? -1 : q.indexOf("VALUES ('");
            if (!path.equals("/v1/public/yql") || start < 0) {
                return null;
            }
            String data = q.substring(start + "VALUES ('".length(), q.lastIndexOf("')"));
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)))) {
                String text = new String(ContentServer.readAll(in), StandardCharsets.UTF_8);
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** The request line, with the cookies it sent and its body; a batch's events show as "collected:" lines. */
        @Override
        public String toString() {
            JsonObject batch = batch();
            return method + " https://" + host + path + (query.isEmpty() || batch != null ? "" : " " + query)
                    + (headers.containsKey("cookie") ? " Cookie: " + headers.get("cookie") : "")
                    + (batch != null ? " " + batch.getAsJsonArray("r").size() + " events" : body.isEmpty() ? "" : " " + body);
        }
    }

    /** One event the app sent: from a batch (its page params) or direct (the query of GET /p). */
    public static class Event {
        public final String name;
        /** The event's kind in a batch ("pv" page view, "ev" event, ...), "direct" for one sent on its own. */
        public final String type;
        public final Map<String, String> params;

        Event(String name, String type, Map<String, String> params) {
            this.name = name;
            this.type = type;
            this.params = params;
        }

        @Override
        public String toString() {
            return type + " " + name + " " + params;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("collector on 127.0.0.2:80 and :443");
    }

    /** Listens on 127.0.0.2:80 and :443 and forgets what it was sent before; a second start only forgets. */
    public static synchronized void start() throws Exception {
        synchronized (received) {
            received.clear();
        }
        PrivacyServer.reset();
        if (LISTENER.isStarted()) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, e.toString());
                } finally {
                    exchange.close();
                }
            }
        };
        LISTENER.start("127.0.0.2", handler);
    }

    public static synchronized void stop() {
        LISTENER.stop();
    }

    /** Every request received since the start, in order. */
    public static List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Every event received since the start: those of each batch in order, and those sent directly. */
    public static List<Event> events() {
        List<Event> events = new ArrayList<>();
        for (Received request : received()) {
            JsonObject batch = request.batch();
            if (batch != null) {
                for (JsonElement element : batch.getAsJsonArray("r")) {
                    JsonObject event = element.getAsJsonObject();
                    Map<String, String> params = strings(event.getAsJsonObject("pp"));
                    events.add(new Event(params.get("_E"), event.get("t").getAsString(), params));
                }
            } else if (request.path.equals("/p")) {
                events.add(new Event(request.query.get("_E"), "direct", request.query));
            }
        }
        return events;
    }

    /** The first event of that name received so far, or null. */
    public static Event event(String name) {
        for (Event event : events()) {
            if (name.equals(event.name)) {
                return event;
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
        }
        String host = headers.containsKey("host") ? headers.get("host").replaceAll(":\\d+$", "") : "";
        Received request = new Received(exchange.getRequestMethod(), host, path,
                form(exchange.getRequestURI().getRawQuery()), headers,
                new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        synchronized (received) {
            received.add(request);
        }
        if (PrivacyServer.answer(exchange, host, request.body)) {
            return;
        }
        if (path.equals("/v1/public/yql") && request.method.equals("POST")) {
            JsonObject batch = request.batch();
            if (batch == null) {
                send(exchange, 400, "{\"error\":\"no trackdata\"}");
                return;
            }
            send(exchange, 200, "{\"query\":{\"count\":" + batch.getAsJsonArray("r").size() + "}}");
        } else if (path.equals("/p")) {
            send(exchange, 200, "");
        } else if (path.endsWith("/v1/hit")) {
            send(exchange, 200, ""); // the card generation's metrics agents: their hits are kept in received()
        } else if (path.startsWith("/registrar/") && request.method.equals("POST")) {
            send(exchange, 200, "{}"); // the push registrar: (un)registrations are kept in received()
        } else {
            send(exchange, 404, "{\"error\":\"no endpoint " + path + "\"}");
        }
    }

    private static Map<String, String> strings(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
