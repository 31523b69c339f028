package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad network's server, on 127.0.0.1 at a free port. It answers the SDK's POSTs
 * (form field "data", URL-safe Base64 of JSON, both ways) from the data file airad-server.json:
 * /online gives CF "1" only for an app key the file knows, and the ad list takes the state that
 * the file gives the app key last seen online. It keeps every report it gets, and serves the
 * banner pages, the full-screen ad pages and solid-colour PNG images.
 */
public class AdServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private volatile String appState = "0";
    /** The HTTP status of the answers to the SDK's POSTs; a test sets another to make them fail. */
    public volatile int status = 200;

    public AdServer() throws IOException, JSONException {
        try (InputStream in = AdServer.class.getResourceAsStream("/airad-server.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Host of the pages and images (the replies' HN). */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for the airad.server setting. */
    public String baseUrl() {
        return host() + "/";
    }

    /** The decoded requests received on /type. */
    public List<JSONObject> requests(String type) {
        return received.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                String type = path.substring(1);
                JSONObject request = new JSONObject(decode(formData(exchange)));
                requests(type).add(request);
                String reply = Base64.getUrlEncoder().encodeToString(
                        answer(type, request).toString().getBytes(StandardCharsets.UTF_8));
                send(exchange, status, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                String key = path.substring(5).replace(".png", "");
                send(exchange, 200, "image/png", png(data.getJSONObject("images").getString(key)));
            } else {
                JSONObject ad = ad(path.replaceAll("\\D", ""));
                String page = "<html><body style=\"background:#" + ad.getString("color") + "\"><h1>"
                        + ad.getString("title") + "</h1></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject answer(String type, JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject().put("STEP", type).put("MSG", "");
        if (type.equals("online")) {
            String state = data.getJSONObject("apps").optString(request.optString("AI"), "0");
            appState = state;
            JSONObject images = new JSONObject();
            for (String key : keys(data.getJSONObject("images"))) {
                images.put(key, "/img/" + key + ".png");
            }
            return reply.put("CF", state.equals("0") ? "0" : "1").put("FV", data.getString("FV"))
                    .put("HN", host()).put("RL", images.toString()).put("NU", "0");
        }
        if (type.equals("ad")) {
            JSONArray ads = data.getJSONArray("ads");
            JSONArray list = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                list.put(new JSONObject().put("ID", ad.getString("ID")).put("AA", ad.getString("AA"))
                        .put("BT", ad.getString("BT")).put("AU", ad.getJSONObject("AU"))
                        .put("BU", "/banner/" + ad.getString("ID") + ".html"));
            }
            return reply.put("CF", appState).put("HN", host()).put("IDL", list);
        }
        return reply.put("CF", "1");
    }

    private JSONObject ad(String id) throws JSONException {
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("ID").equals(id)) {
                return ads.getJSONObject(i);
            }
        }
        throw new JSONException("no ad " + id);
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static String formData(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("data=")) {
                return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String decode(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private static byte[] png(String rgb) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
