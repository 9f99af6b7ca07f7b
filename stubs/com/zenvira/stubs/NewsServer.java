// Stand-in for the app vendor's news server (news.php, read by com.zenvira.library.NewsEngine),
// on the JDK's own HTTP server. It answers any path ending in news.php with the flat key/value XML
// that NewsResponseHandler reads. The items come from a small news file given at start; each line
// is "app<TAB>ver<TAB>store<TAB>key<TAB>value" ('*' matches any, '#' starts a comment), and every
// line whose app, ver and store match the request's adds its key (a later line overrides).
// Run: java -cp target/classes com.zenvira.stubs.NewsServer <port> <news file>
package com.zenvira.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
    private final HttpServer mServer;
    private final List<String[]> mItems = new ArrayList<String[]>();

    public NewsServer(int port, String newsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(newsFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 5);
            if (!line.startsWith("#") && fields.length == 5) {
                mItems.add(fields);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("news.php")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        Map<String, String> news = new LinkedHashMap<String, String>();
        for (String[] item : mItems) {
            if (matches(item[0], query.get("app")) && matches(item[1], query.get("ver")) && matches(item[2], query.get("store"))) {
                news.put(item[3], item[4]);
            }
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n");
        for (Map.Entry<String, String> entry : news.entrySet()) {
            xml.append("<key>").append(escape(entry.getKey())).append("</key><string>")
                    .append(escape(entry.getValue())).append("</string>\n");
        }
        xml.append("</news>\n");

        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean matches(String pattern, String value) {
        return pattern.equals("*") || pattern.equals(value);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = new NewsServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("News server on http://127.0.0.1:" + server.getPort() + "/android/news.php");
    }
}
