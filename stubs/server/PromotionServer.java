// Stand-in for the recommended-books server, which can't be had here. It answers the POST of
// {"appId": package} with the books of promotion_apps.json beside it, leaving out the asking app,
// and serves the placeholder pictures they name. It listens on this machine only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServer {
    public static final int PORT = 8765;
    private static final Path HOME = Paths.get("stubs", "server");
    private final HttpServer httpServer;

    public PromotionServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        httpServer.createContext("/appPromotion", this::answerPromotion);
        httpServer.createContext("/images/", this::servePicture);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void answerPromotion(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            String appId = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)).optString("appId");
            JSONArray books = new JSONArray(Files.readString(HOME.resolve("promotion_apps.json")));
            JSONObject promotion = new JSONObject();
            String[] fields = {"promotionAppNames", "promotionAppIds", "promotionImageURLs",
                    "promotionAppRating", "promotionAppDownloads"};
            for (String field : fields) {
                promotion.put(field, new JSONArray());
            }
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (!book.getString("appId").equals(appId)) {
                    promotion.getJSONArray("promotionAppNames").put(book.getString("name"));
                    promotion.getJSONArray("promotionAppIds").put(book.getString("appId"));
                    promotion.getJSONArray("promotionImageURLs").put("http://localhost:" + PORT + "/images/" + book.getString("image"));
                    promotion.getJSONArray("promotionAppRating").put(book.getString("rating"));
                    promotion.getJSONArray("promotionAppDownloads").put(book.getString("downloads"));
                }
            }
            send(exchange, "application/json", new JSONArray().put(promotion).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private void servePicture(HttpExchange exchange) throws IOException {
        Path picture = HOME.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(picture)) {
            send(exchange, "image/png", Files.readAllBytes(picture));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(content);
        }
    }
}
