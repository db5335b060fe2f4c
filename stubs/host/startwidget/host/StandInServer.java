// Stand-in (stubs/), named in README.md: a replacement for what cannot be had here.
package startwidget.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in (stubs/) for the suggest, stats and icon servers, which can't be had here. One HTTP
 * server on 127.0.0.1 computes its answers from the request and the small data set below:
 * /suggest answers in the JSON that SuggestionResult reads, /stats records the event, and any
 * other path answers a small PNG whose colour follows the path.
 */
public class StandInServer {
    /** Engines: bang, title, search URL with {{q}}, home page. */
    static final String[][] ENGINES = {
            {"!w", "Wikipedia", "https://en.wikipedia.org/w/index.php?search={{q}}", "https://www.wikipedia.org/"},
            {"!wa", "Wolfram Alpha", "https://www.wolframalpha.com/input?i={{q}}", "https://www.wolframalpha.com/"},
            {"!g", "Google", "https://www.google.com/search?q={{q}}", "https://www.google.com/"},
            {"!yt", "YouTube", "https://www.youtube.com/results?search_query={{q}}", "https://www.youtube.com/"},
            {"!a", "Amazon", "https://www.amazon.com/s?k={{q}}", "https://www.amazon.com/"},
    };

    /** Sites for zero suggest: title, URL. */
    static final String[][] SITES = {
            {"Wikipedia", "https://www.wikipedia.org/"},
            {"YouTube", "https://www.youtube.com/"},
            {"Weather", "https://weather.example/"},
    };

    static final String[] WORDS = {"cat", "cats", "catalog", "weather", "weather today", "web", "widget", "wiki"};

    private final HttpServer server;

    /** Every /stats request's parameters, oldest first. */
    public final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to put in the app's startwidget.baseUrl property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type;

        if (path.equals("/suggest")) {
            body = new Gson().toJson(suggest(params.getOrDefault("q", ""))).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.equals("/stats")) {
            stats.add(params);
            body = new byte[0];
            type = "text/plain";
        } else {
            body = icon(path);
            type = "image/png";
        }

        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> suggest(String q) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map<String, String>> rows = new ArrayList<>();
        result.put("q", q);
        result.put("results", rows);

        if (q.isEmpty()) {
            for (String[] site : SITES) {
                rows.add(row(etag(site[1]), "NAVIGATION", site[0], null, site[1]));
            }
        } else if (q.equals("!promobangs")) {
            for (String[] engine : ENGINES) {
                rows.add(row(etag(engine[0]), "NAVIGATION", engine[1], engine[0], engine[3]));
            }
        } else if (q.startsWith("!") && !q.contains(" ")) {
            for (String[] engine : ENGINES) {
                if (engine[0].startsWith(q)) {
                    rows.add(row(etag(engine[0]), "REFINEMENT", engine[1], engine[0] + " ", engine[2]));
                }
            }
        } else {
            String text = q;
            String[] input = q.startsWith("!") ? engine(q.substring(0, q.indexOf(' '))) : null;
            if (input != null) {
                text = q.substring(q.indexOf(' ') + 1);
                Map<String, String> in = new LinkedHashMap<>();
                in.put("bang", input[0]);
                in.put("etag", etag(input[0]));
                in.put("title", input[1]);
                in.put("image", image(input[0]));
                in.put("url", input[2]);
                result.put("input", in);
            }
            for (String word : WORDS) {
                if (!text.isEmpty() && word.startsWith(text.toLowerCase())) {
                    String query = input != null ? input[0] + " " + word : word;
                    rows.add(row(etag(query), "QUERY", word, query, null));
                }
            }
        }
        return result;
    }

    private static String[] engine(String bang) {
        for (String[] engine : ENGINES) {
            if (engine[0].equals(bang)) {
                return engine;
            }
        }
        return null;
    }

    private static Map<String, String> row(String etag, String type, String title, String query, String url) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("etag", etag);
        row.put("type", type);
        row.put("title", title);
        row.put("q", query);
        row.put("url", url);
        row.put("image", image(title));
        return row;
    }

    private static String etag(String key) {
        return Integer.toHexString(key.hashCode());
    }

    private static String image(String key) {
        return "https://i.portal.example/fav128/" + etag(key) + ".png";
    }

    /** A 32 by 32 PNG in one colour that follows the path. */
    static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
