/*
 * Stand-in for the app's content server, which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's requests from the data files beside it:
 *
 *   java stubs/server/ContentServer.java 8765        (run from the project root)
 *
 * POST app_data           app.json with meta.json embedded as the JSON string "meta_data"
 * POST shayari            category_id, offset: that category's shayari from shayari.tsv, 20 a page
 * POST ideas              category_id, offset: that category's images from ideas.tsv, 20 a page
 * POST directory          path: the URLs of the images listed under that path in directory.tsv
 * GET  images/<name>      the image file; with ?height=N a copy scaled to that height
 *
 * A page past the end answers statuscode 0. "{base}" in the data files becomes this server's URL.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    static final int PAGE_SIZE = 20;
    static final Path DATA = Paths.get("stubs", "server");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("content server on http://127.0.0.1:" + args[0] + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = params(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("images/")) {
                sendImage(exchange, DATA.resolve(path), params.get("height"));
                return;
            }
            String json;
            switch (path) {
                case "app_data":
                    String app = read("app.json").trim();
                    json = app.substring(0, app.lastIndexOf('}'))
                            + ", \"meta_data\": " + quote(read("meta.json").trim()) + "}";
                    break;
                case "shayari":
                    json = page(rows("shayari.tsv", params.get("category_id")), params.get("offset"),
                            row -> "{\"story_id\": " + quote(row[1]) + ", \"title\": " + quote(row[2]) + "}");
                    break;
                case "ideas":
                    json = page(rows("ideas.tsv", params.get("category_id")), params.get("offset"),
                            row -> "{\"id\": " + quote(row[1]) + ", \"name\": " + quote(row[2]) + "}");
                    break;
                case "directory":
                    List<String> urls = new ArrayList<>();
                    for (String[] row : rows("directory.tsv", params.get("path"))) {
                        urls.add(quote(base + "images/" + row[1]));
                    }
                    json = "[" + String.join(", ", urls) + "]";
                    break;
                default:
                    send(exchange, 404, "text/plain", ("no such request: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", json.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    interface RowFormat {
        String toJson(String[] row);
    }

    /** One page of rows from the offset: statuscode 1 with the rows, or 0 when none are left. */
    static String page(List<String[]> rows, String offsetParam, RowFormat format) {
        int offset = offsetParam == null || offsetParam.isEmpty() ? 0 : Integer.parseInt(offsetParam);
        List<String> items = new ArrayList<>();
        for (int i = offset; i < rows.size() && i < offset + PAGE_SIZE; i++) {
            items.add(format.toJson(rows.get(i)));
        }
        int status = items.isEmpty() ? 0 : 1;
        return "{\"statuscode\": " + status + ", \"msg\": " + quote(status == 1 ? "ok" : "no more data")
                + ", \"data\": [" + String.join(", ", items) + "]}";
    }

    /** The tab-separated rows of a data file whose first column equals the key. */
    static List<String[]> rows(String file, String key) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (row.length > 1 && row[0].equals(key)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** The form fields of a POST body and the query string of the URL. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void sendImage(HttpExchange exchange, Path file, String height) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (height == null) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
            return;
        }
        BufferedImage image = ImageIO.read(file.toFile());
        int h = Integer.parseInt(height);
        int w = Math.max(1, image.getWidth() * h / image.getHeight());
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
