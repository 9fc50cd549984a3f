// Stand-in for the company's servers, which cannot be reached from here: one small HTTP server on
// a local port that serves the paths the app calls (the .svc services, the credit gateway, the
// payment server and the push service's click log). It keeps its data in the seed files under
// stubs/server/seed and computes every answer from that data and the request.
package com.syvelio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /**
     * One request as it reached the server.
     */
    public static class Request {
        public final String path;
        public final String name;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Headers the handler adds to its answer (a cookie).
         */
        public final Map<String, String> answerHeaders = new LinkedHashMap<>();

        Request(String path, String name, String body) {
            this.path = path;
            this.name = name;
            this.body = body;
        }

        public String param(String key) {
            return params.get(key);
        }

        /**
         * The body as JSON, or an empty object.
         */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static StandInServer instance;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public JSONObject data;

    /**
     * Starts the server once and points the app's server addresses at it.
     */
    public static synchronized StandInServer get() throws Exception {
        if (instance == null) {
            instance = new StandInServer();
            String base = "http://127.0.0.1:" + instance.http.getAddress().getPort();
            System.setProperty("syvelio.server.net", base);
            System.setProperty("syvelio.server.java", base);
            System.setProperty("syvelio.server.payment", base);
            System.setProperty("syvelio.gateway", base + "/RestGateway?");
            System.setProperty("ralterel.server", base + "/push");
            FtpStandIn.start();
        }
        instance.reset();
        return instance;
    }

    private StandInServer() throws Exception {
        SessionService.register(this);
        PolicyService.register(this);
        PaymentService.register(this);
        InsuranceSaleService.register(this);
        CureService.register(this);
        MessageService.register(this);
        CardService.register(this);
        MerchantService.register(this);
        PushService.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Loads the seed data again and forgets the recorded requests.
     */
    public synchronized void reset() throws Exception {
        data = new JSONObject();
        File[] files = new File(seedFolder()).listFiles();
        for (File f : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, part.get(key));
            }
        }
        requests.clear();
    }

    private static String seedFolder() {
        File f = new File("stubs/server/seed");
        return f.exists() ? f.getPath() : "../" + f.getPath();
    }

    /**
     * Serves a path (its last segment, or the gateway's method name) with the handler.
     */
    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /**
     * A table of the data; a missing one is added empty, so rows can be put into it.
     */
    public JSONArray table(String name) {
        try {
            if (data.optJSONArray(name) == null)
                data.put(name, new JSONArray());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
        return data.optJSONArray(name);
    }

    /**
     * The rows of a table whose key has the value.
     */
    public List<JSONObject> rows(String table, String key, Object value) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++)
            if (String.valueOf(value).equals(t.optJSONObject(i).opt(key) == null ? null : String.valueOf(t.optJSONObject(i).opt(key))))
                result.add(t.optJSONObject(i));
        return result;
    }

    public JSONObject row(String table, String key, Object value) {
        List<JSONObject> r = rows(table, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    /**
     * The last request served under a name, or null.
     */
    public Request last(String name) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--)
                if (requests.get(i).name.equals(name))
                    return requests.get(i);
        }
        return null;
    }

    /**
     * The gateway's envelope.
     */
    public static JSONObject envelope(int code, String description, Object response) throws Exception {
        JSONObject j = new JSONObject();
        j.put("responseCode", code);
        j.put("description", description);
        j.put("response", response == null ? JSONObject.NULL : response);
        return j;
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
                parse(body, params);
            String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            String name = path.contains("/RestGateway") ? params.get("method") : trimmed.substring(trimmed.lastIndexOf('/') + 1);
            Request request = new Request(path, name == null ? "" : name, body);
            request.params.putAll(params);
            for (String header : exchange.getRequestHeaders().keySet())
                request.headers.put(header, exchange.getRequestHeaders().getFirst(header));
            requests.add(request);
            Handler handler = handlers.get(request.name);
            Object answer;
            int status = 200;
            if (handler == null) {
                status = 404;
                answer = "";
            } else {
                synchronized (this) {
                    answer = handler.handle(request);
                }
            }
            byte[] out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            // No charset: the app reads the bytes as UTF-8.
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            for (Map.Entry<String, String> header : request.answerHeaders.entrySet())
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parse(String query, Map<String, String> params) throws Exception {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            // The gateway's address ends with "?", so its query may start with one more.
            params.put(key.startsWith("?") ? key.substring(1) : key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
