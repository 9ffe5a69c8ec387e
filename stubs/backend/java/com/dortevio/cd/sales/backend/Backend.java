/*
 * Backend stand-in: a small working replacement for the sales servers the app talks to (the sales API of
 * NetUrl.SERVICE/SERVICE2/SERVICE3 and NETurl, the update host, the QR and action-record hosts), which can't be had
 * here. It is not part of the app. Plain JDK HTTP server on 127.0.0.1; the app reaches it through the JVM's proxy
 * settings (http.proxyHost/http.proxyPort), so the URLs in the app stay as they are and it answers absolute-form
 * requests; the https hosts through https.proxyHost/https.proxyPort and HttpsProxy (CONNECT, then TLS with a
 * certificate of the stand-in's test CA, which the run trusts through javax.net.ssl.trustStore).
 * Data lives in memory in a Store loaded from stubs/backend/seed.json; each reply is computed from the store and
 * the request. Run alone: java ... Backend [port [seconds]]; in-process: Backend.start(0).
 */
package com.dortevio.cd.sales.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    /** One request as the handlers see it. */
    public static class Req {
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The request body as sent (for JSON bodies). */
        public String body = "";
        public String sessionId;
        /** The contents of the body's file parts, in their order. */
        public final List<byte[]> uploads = new ArrayList<>();
        /** The user the call acts for: its user id parameter, else the session's user (null when neither). */
        public JsonObject user;
        public String newSessionUserId;

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public long l(String name) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    interface Handler {
        String handle(Req r) throws Exception;
    }

    private static final String[] USER_ID_PARAMS = {"userid", "user_id", "userId", "accountid"};

    private final HttpServer server;
    private final HttpsProxy https;
    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths that answer without a user (login, update, public look-ups). */
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The files the stand-in hands out (the update package, uploaded pictures), served as they are by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every request line seen, for tests and the start runner. */
    public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<>());

    private Backend(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        Api.register(this);
        https = new HttpsProxy(port());
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port, Store.load());
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        https.stop();
    }

    /** Points this JVM's HTTP clients at the stand-in (https ones through HttpsProxy). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.port()));
    }

    /** Ends every session, as a server restart or a time-out would. */
    public void expireSessions() {
        sessions.clear();
    }

    void route(String path, boolean needsUser, Handler h) {
        routes.put(path, h);
        open.put(path, !needsUser);
    }

    static String reply(int msgCode, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("msgCode", msgCode);
        o.addProperty("message", message);
        o.addProperty("field", "");
        o.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : Store.GSON.toJsonTree(data));
        return o.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        int status = 200;
        String body;
        byte[] file = null;
        try {
            URI uri = ex.getRequestURI();
            r.host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            r.path = uri.getRawPath();
            parse(uri.getRawQuery(), r.params);
            byte[] in = readAll(ex.getRequestBody());
            r.body = new String(in, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (in.length > 0 && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(in, StandardCharsets.UTF_8), r.params);
            } else if (in.length > 0 && type.startsWith("multipart/form-data")) {
                multipart(in, type, r);
            }
            r.sessionId = cookie(ex, "JSESSIONID");
            log.add(ex.getRequestMethod() + " " + r.host + r.path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            Handler h = routes.get(r.path);
            file = files.get(r.path);
            if (file != null) {
                body = "";
            } else if (h == null) {
                status = 404;
                body = reply(404, "no such service: " + r.path, null);
            } else {
                r.user = findUser(r);
                if (r.user == null && !open.get(r.path)) {
                    body = reply(314, "登录过期,请重新登录", null);
                } else {
                    synchronized (store) {
                        body = h.handle(r);
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            body = reply(500, String.valueOf(e), null);
        }
        if (r.newSessionUserId != null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, r.newSessionUserId);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        }
        byte[] out = file != null ? file : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject findUser(Req r) {
        for (String name : USER_ID_PARAMS) {
            JsonObject u = store.user(r.l(name));
            if (u != null) {
                return u;
            }
        }
        String userId = r.sessionId == null ? null : sessions.get(r.sessionId);
        return userId == null ? null : store.user(Long.parseLong(userId));
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            try {
                into.putIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.putIfAbsent(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
    }

    /**
     * A multipart/form-data body: text parts go to the parameters; file parts add their file names, comma-joined,
     * under the part's name, and their contents to the uploads.
     */
    private static void multipart(byte[] body, String type, Req r) {
        Map<String, String> into = r.params;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?")
                    .matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            if (name.group(3) != null) {
                into.merge(name.group(1), name.group(3), (a, b) -> a + "," + b);
                r.uploads.add(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            } else {
                String value = part.substring(split + 4).replaceAll("\r\n$", "");
                into.putIfAbsent(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend stand-in on 127.0.0.1:" + b.port());
        long seconds = args.length > 1 ? Long.parseLong(args[1]) : 600;
        Thread.sleep(seconds * 1000);
        b.stop();
        ApiSale.stopBroker();
    }
}
