/* Stand-in for the stats server that StatsClient posts play minutes to (not reachable here).
 * POST /api/stats?time=T&checksum=C with a JSON body {uid: minutes}: the checksum must be the
 * uppercase MD5 of "EXAMPLECO" + T + body, as StatsEngine computes it. Accepted minutes are kept
 * per sound uid. Run: java com.zenvira.stubs.StatsServer [port], then start the app with the
 * system property whitenoise.stats.url=http://127.0.0.1:PORT/ */
package com.zenvira.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatsServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, Long> minutes = new ConcurrentHashMap<>();
    private volatile boolean accepting = true;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/stats", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StatsServer s = new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stats server on " + s.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** While false, every upload is answered 503 and nothing is kept. */
    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }

    public long getMinutes(String uid) {
        Long m = minutes.get(uid);
        return m == null ? 0 : m;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, error("Method not allowed"));
        } else if (!accepting) {
            answer(ex, 503, error("Not accepting uploads"));
        } else if (!md5Upper("EXAMPLECO" + query.get("time") + body).equals(query.get("checksum"))) {
            answer(ex, 403, error("Invalid checksum"));
        } else {
            // The body is a flat JSON object of uid -> minutes.
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\\d+)").matcher(body);
            while (m.find()) minutes.merge(m.group(1), Long.parseLong(m.group(2)), Long::sum);
            answer(ex, 200, "{\"success\":true}");
        }
    }

    private static String error(String message) {
        return "{\"Type\":\"Error\",\"Message\":\"" + message + "\"}";
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static String md5Upper(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
