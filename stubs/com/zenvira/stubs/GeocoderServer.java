// Stand-in for the web reverse-geocoding service that com.zenvira.library.BackupGeocoder asks
// (GET ...?latlng=<lat>,<lng>), on the JDK's own HTTP server. It answers the same JSON shape
// ("results" with "formatted_address" and "address_components") with an address computed from the
// request: the whole degrees name the locality ("Grid 52N 13E"), the hundredths the house number.
// Run: java -cp target/classes com.zenvira.stubs.GeocoderServer <port>
// and point the app at it with the system property geocoder.url=http://127.0.0.1:<port>/geocode/json
package com.zenvira.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class GeocoderServer {
    private final HttpServer mServer;

    public GeocoderServer(int port) throws IOException {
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
        String latlng = null;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Only latlng is read and every other query parameter is ignored, while the real service
        // also takes a key, a language and result filters.
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            if (pair.startsWith("latlng=")) {
                latlng = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }

        String json;
        try {
            String[] parts = latlng.split(",");
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            String locality = String.format(Locale.US, "Grid %d%s %d%s", (int) Math.abs(lat), lat < 0 ? "S" : "N", (int) Math.abs(lng), lng < 0 ? "W" : "E");
            String number = String.valueOf((int) Math.round(Math.abs(lat) * 100) % 100 + 1);
            json = "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + number + " Parallel Street, " + locality + ", Standin\","
                    + "\"address_components\":["
                    + "{\"long_name\":\"" + number + "\",\"short_name\":\"" + number + "\",\"types\":[\"street_number\"]},"
                    + "{\"long_name\":\"Parallel Street\",\"short_name\":\"Parallel St\",\"types\":[\"route\"]},"
                    + "{\"long_name\":\"" + locality + "\",\"short_name\":\"" + locality + "\",\"types\":[\"locality\",\"political\"]},"
                    + "{\"long_name\":\"Standin\",\"short_name\":\"SI\",\"types\":[\"country\",\"political\"]}]}]}";
        } catch (RuntimeException e) {
            // A missing latlng (null) or an unparsable or one-number value lands here and gets
            // INVALID_REQUEST with HTTP 200. Any two parsable numbers get an address, while the
            // real service answers ZERO_RESULTS where it finds none.
            json = "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }

        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GeocoderServer server = new GeocoderServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Geocoder server on http://127.0.0.1:" + server.getPort() + "/geocode/json");
    }
}
