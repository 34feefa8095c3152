/*
 * Stand-in for the app's backend server (the REST API under /api/ on the code's *.example hosts),
 * which can't be had here. A small working replacement: an HttpServer on 127.0.0.1 that the app
 * reaches through the JVM's proxy settings (http.proxyHost/http.proxyPort), so no URL in the code
 * changes. It keeps what it is sent in memory while it runs and answers from what it holds; the
 * JVM sends non-ASCII query bytes raw, so a small relay in front percent-encodes the request line as a
 * device's HTTP stack does. The routes of each area are registered by AccountApi, NotesApi, CaseApi, RemindApi, ToolsApi,
 * GuaranteeApi, ImApi and CommunityApi. Reference data lives in reference.json beside it.
 */
package com.obvozo.anan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Backend {

    /** A handler returns PASS to let the next handler of the same route answer. */
    public static final Object PASS = new Object();

    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A refusal: answered with HTTP 200 and another error_code. */
    public static class Refusal extends Exception {
        public final String code;

        public Refusal(String reason) {
            this("400", reason);
        }

        public Refusal(String code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /** A result answered with code 200 and a reason of its own instead of "成功". */
    public static class Reply {
        final String reason;
        final Object result;

        public Reply(String reason, Object result) {
            this.reason = reason;
            this.result = result;
        }
    }

    public static class Request {
        public final String method;
        public final String name;
        public final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final JSONObject body;
        public final byte[] raw;
        public final String contentType;
        private final String id;

        Request(String method, String name, String id, String rawQuery, byte[] raw, String contentType) {
            this.method = method;
            this.name = name;
            this.id = id;
            this.raw = raw;
            this.contentType = contentType == null ? "" : contentType;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            JSONObject json = null;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    json = null;
                }
            }
            this.body = json;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** The path segment after the route name (/api/User/5 gives "5"), or null. */
        public String id() {
            return id;
        }

        public boolean has(String key) {
            if (query.containsKey(key)) {
                return true;
            }
            return bodyKey(key) != null;
        }

        /** A query parameter (name matched without case), else the JSON body's key, else null. */
        public String param(String key) {
            if (query.containsKey(key)) {
                return query.get(key);
            }
            String k = bodyKey(key);
            return k == null || body.isNull(k) ? null : body.optString(k);
        }

        public int intParam(String key, int dflt) {
            String v = param(key);
            try {
                return v == null ? dflt : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        private String bodyKey(String key) {
            if (body == null) {
                return null;
            }
            for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equalsIgnoreCase(key)) {
                    return k;
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final Map<String, List<Handler>> routes = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Map<String, String> oldProxy = new HashMap<>();
    public final List<JSONObject> users;
    public final JSONObject ref;

    private Backend() throws IOException {
        users = table("User");
        ref = loadReference();
        new AccountApi(this);
        new NotesApi(this);
        new CaseApi(this);
        new RemindApi(this);
        new ToolsApi(this);
        new GuaranteeApi(this);
        new ImApi(this);
        new CommunityApi(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the server and points the JVM's HTTP proxy settings at it. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            b.server.start();
            for (String key : new String[]{"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "http.keepAlive"}) {
                b.oldProxy.put(key, System.getProperty(key));
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(b.relay()));
            System.setProperty("http.keepAlive", "false"); // one request a connection: the relay rewrites its first line
            System.setProperty("http.nonProxyHosts", "");
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        try {
            relaySocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Map.Entry<String, String> e : oldProxy.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    private java.net.ServerSocket relaySocket;
    private final java.util.concurrent.atomic.AtomicInteger openConnections = new java.util.concurrent.atomic.AtomicInteger();

    /** Connections to the relay not yet closed: requests still being answered. */
    public int openConnections() {
        return openConnections.get();
    }

    /** A front door that percent-encodes non-ASCII bytes of the request line (as a device's HTTP stack does). */
    int relay() throws IOException {
        relaySocket = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!relaySocket.isClosed()) {
                try {
                    java.net.Socket client = relaySocket.accept();
                    openConnections.incrementAndGet();
                    new Thread(() -> {
                        try (java.net.Socket c = client; java.net.Socket u = new java.net.Socket("127.0.0.1", port())) {
                            InputStream in = c.getInputStream();
                            OutputStream out = u.getOutputStream();
                            int ch;
                            while ((ch = in.read()) != -1) {
                                if (ch >= 0x80) {
                                    out.write(String.format("%%%02X", ch).getBytes(StandardCharsets.US_ASCII));
                                } else {
                                    out.write(ch);
                                }
                                if (ch == '\n') {
                                    break;
                                }
                            }
                            out.flush();
                            Thread back = new Thread(() -> pipe(u, c));
                            back.start();
                            pipe(c, u);
                            back.join();
                        } catch (Exception e) {
                            // connection closed
                        } finally {
                            openConnections.decrementAndGet();
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return relaySocket.getLocalPort();
    }

    private static void pipe(java.net.Socket from, java.net.Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void route(String method, String name, Handler handler) {
        routes.computeIfAbsent(method.toUpperCase() + " " + name.toLowerCase(), k -> new ArrayList<>()).add(handler);
    }

    /** A named in-memory table of records, created empty on first use. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    public synchronized int nextId(String sequence) {
        int id = sequences.getOrDefault(sequence, 0) + 1;
        sequences.put(sequence, id);
        return id;
    }

    public JSONObject user(int id) {
        for (JSONObject u : users) {
            if (u.optInt("UserId") == id) {
                return u;
            }
        }
        return null;
    }

    public JSONObject userByName(String phone) {
        for (JSONObject u : users) {
            if (u.optString("UserName").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The name a user is shown by: RealName, else NickName, else UserName ("" for an unknown user). */
    public String displayName(int userId) {
        JSONObject u = user(userId);
        if (u == null) {
            return "";
        }
        for (String k : new String[]{"RealName", "NickName", "UserName"}) {
            String v = u.optString(k);
            if (!v.isEmpty() && !v.equals("null")) {
                return v;
            }
        }
        return "";
    }

    private static JSONObject loadReference() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("reference.json")) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            int api = path.indexOf("/api/");
            String rest = api < 0 ? path.replaceFirst("^/", "") : path.substring(api + 5);
            rest = URLDecoder.decode(rest.replaceAll("/+$", ""), "UTF-8");
            Request req = null;
            List<Handler> handlers = null;
            byte[] raw = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String method = ex.getRequestMethod().toUpperCase();
            // the longest route name that the path starts with; what follows is the id
            String[] parts = rest.split("/");
            for (int n = parts.length; n > 0 && handlers == null; n--) {
                String name = String.join("/", java.util.Arrays.copyOf(parts, n));
                handlers = routes.get(method + " " + name.toLowerCase());
                if (handlers != null) {
                    String id = n < parts.length ? parts[n] : null;
                    req = new Request(method, name, id, uri.getRawQuery(), raw, contentType);
                }
            }
            Object result = PASS;
            if (handlers != null) {
                for (Handler h : handlers) {
                    result = h.handle(req);
                    if (result != PASS) {
                        break;
                    }
                }
            }
            if (result instanceof byte[]) {
                reply = (byte[]) result;
                type = "application/octet-stream";
            } else if (result instanceof Reply) {
                reply = envelope("200", ((Reply) result).reason, ((Reply) result).result);
            } else if (result == PASS) {
                reply = envelope("404", "未找到: " + method + " " + rest, null);
            } else {
                reply = envelope("200", "成功", result);
            }
        } catch (Refusal r) {
            reply = envelope(r.code, r.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope("500", "服务器错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] envelope(String code, String reason, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("reason", reason);
        m.put("result", result == null ? JSONObject.NULL : result);
        return new JSONObject(m).toString().getBytes(StandardCharsets.UTF_8);
    }
}
