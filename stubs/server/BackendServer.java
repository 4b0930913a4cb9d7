// Stand-in for the app's backend (R.string.coinjinja_base_url, not reachable here): a loopback HTTP
// server answering the paths the app calls, with market data from seed.json (class path resource
// server/seed.json) and what the app stores kept per device id.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers are {"success": true, "data": ...} as the app's parsers read them. The device id comes
 * from the "device-id" header, the signed-in user from "Authorization: JWT token"; without a token
 * the user paths answer 401 as for a device with nobody signed in.
 */
public final class BackendServer {
    /** Kept in the system properties so a second class loader (another Robolectric sandbox) finds the running server. */
    private static final String RUNNING = "server.BackendServer.running";

    /** The market-alert type numbers, 1-based, that the app's alert rows read. */
    private static final List<String> ALERT_TYPES = Arrays.asList("rise_to", "drop_to", "m5_rise_percent",
            "m5_drop_percent", "h1_rise_percent", "h1_drop_percent", "h24_rise_percent", "h24_drop_percent",
            "open_orders", "hourly_volume", "macd_crossover", "kdj_crossover", "boll", "deal_volume");

    private final JSONObject seed;
    private final Market market;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();

    private BackendServer() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        market = new Market(seed);
    }

    /** Starts the server on the loopback port, or returns the one already running in this JVM. */
    public static synchronized HttpServer start(int port) throws IOException {
        HttpServer running = (HttpServer) System.getProperties().get(RUNNING);
        if (running != null) return running;
        BackendServer backend;
        try {
            backend = new BackendServer();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", backend::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        System.getProperties().put(RUNNING, http);
        return http;
    }

    public static synchronized void stop() {
        HttpServer running = (HttpServer) System.getProperties().remove(RUNNING);
        if (running != null) running.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, "application/json", fail(e.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject device = device(ex, body);
        boolean get = "GET".equals(method);

        if (path.startsWith("/files/upload/icons/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            send(ex, 200, name.endsWith(".ico") ? "image/x-icon" : "image/png", icon(name));
        } else if (path.equals("/rn_android.bin")) {
            // No newer bundle exists: /api/config/rn never reports one.
            send(ex, 404, "application/json", fail("no bundle").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/")) {
            JSONObject item = mediaItem(path.substring(7));
            String html = item == null ? "" : "<html><head><title>" + item.optString("text") + "</title></head><body><h1 class=\"detail__title\">"
                    + item.optString("text") + "</h1><p>" + item.optString("excerpt", item.optString("full_text")) + "</p></body></html>";
            send(ex, item == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/coin-exchanges_v2")) {
            ok(ex, new JSONObject().put("exchanges", seed.getJSONArray("exchanges")).put("groups", seed.getJSONObject("groups")));
        } else if (path.startsWith("/api/coin-ex-rate/")) {
            JSONObject rates = market.rates(path.substring(18));
            if (rates == null) error(ex, 404, "unknown currency"); else ok(ex, rates);
        } else if (path.equals("/api/coin-suggest")) {
            String q = query.get("q");
            ok(ex, q == null || q.isEmpty() ? new JSONObject().put("hot_queries", market.hotQueries()) : market.suggest(q));
        } else if (path.equals("/api/coin-search")) {
            ok(ex, market.search(query.getOrDefault("q", "")));
        } else if (path.startsWith("/api/coin-meta/exchange/")) {
            String code = path.substring(24);
            if (market.exchanges.containsKey(code)) ok(ex, market.exchangeMeta(code)); else error(ex, 404, "unknown exchange");
        } else if (path.equals("/api/coin-meta") || path.equals("/api/coin-prices")) {
            JSONArray list = new JSONArray();
            for (String code : productCodes(new JSONObject(body))) {
                list.put(path.equals("/api/coin-meta") ? market.meta(code) : market.ticker(code));
            }
            ok(ex, list);
        } else if (path.equals("/api/coin-chart-v2/price_charts")) {
            JSONObject params = new JSONObject(body);
            ok(ex, market.priceCharts(params.getJSONArray("product_codes"), params.optLong("unit"), params.optLong("start"), params.optLong("end")));
        } else if (path.startsWith("/api/coin-chart-v2/")) {
            String code = path.substring(19);
            long end = query.containsKey("end") ? Long.parseLong(query.get("end")) : (long) Market.now();
            long start = query.containsKey("start") ? Long.parseLong(query.get("start")) : end - 86400;
            long unit = query.containsKey("unit") ? Long.parseLong(query.get("unit")) : (end - start) / 300;
            if (market.products.containsKey(code)) json(ex, 200, market.chart(code, unit, start, end));
            else error(ex, 404, "unknown product");
        } else if (path.equals("/api/push-config") && get) {
            ok(ex, device.getJSONObject("push"));
        } else if (path.equals("/api/push-config")) {
            JSONObject config = new JSONObject(body);
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String key = it.next();
                device.getJSONObject("push").put(key, config.get(key));
            }
            ok(ex, device.getJSONObject("push"));
        } else if (path.equals("/api/push-config/all")) {
            JSONObject all = new JSONObject(device.getJSONObject("push").toString());
            all.put("price_alerts", values(device.getJSONObject("old_alerts")));
            all.put("news_tags", device.getJSONObject("news_tags"));
            ok(ex, all);
        } else if (path.equals("/api/push-config/alerts")) {
            JSONObject alert = new JSONObject(body);
            device.getJSONObject("old_alerts").put(alert.getString("product_id"), alert);
            ok(ex, alert);
        } else if (path.startsWith("/api/push-config/news_tags/")) {
            String tag = path.substring(27);
            JSONObject tags = device.getJSONObject("news_tags");
            if (!get) tags.put(tag, new JSONObject(body).getBoolean("enabled"));
            ok(ex, new JSONObject().put("tag", tag).put("enabled", tags.optBoolean(tag, false)));
        } else if (path.equals("/api/market-alerts")) {
            JSONArray list = new JSONArray();
            JSONObject alerts = device.getJSONObject("alerts");
            for (Iterator<String> it = alerts.keys(); it.hasNext(); ) {
                String code = it.next();
                list.put(new JSONObject().put("product_code", code).put("configs", alerts.getJSONArray(code)));
            }
            ok(ex, list);
        } else if (path.equals("/api/market-alerts/migrate")) {
            ok(ex, new JSONObject().put("migrated", migrate(device)));
        } else if (path.equals("/api/market-alerts/delete_old_alerts")) {
            int count = device.getJSONObject("old_alerts").length();
            device.put("old_alerts", new JSONObject());
            ok(ex, new JSONObject().put("deleted", count));
        } else if (path.startsWith("/api/market-alerts/") && path.endsWith("/exists")) {
            String code = path.substring(19, path.length() - 7);
            ok(ex, new JSONObject().put("exist", device.getJSONObject("alerts").has(code)));
        } else if (path.startsWith("/api/market-alerts/")) {
            String code = path.substring(19);
            JSONObject alerts = device.getJSONObject("alerts");
            if (!get) {
                JSONArray configs = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body).getJSONArray("configs");
                for (int i = 0; i < configs.length(); i++) {
                    if (!configs.getJSONObject(i).has("slug")) configs.getJSONObject(i).put("slug", code);
                }
                if (configs.length() == 0) alerts.remove(code); else alerts.put(code, configs);
            }
            JSONArray configs = alerts.optJSONArray(code);
            ok(ex, new JSONObject().put("product_code", code).put("configs", configs == null ? new JSONArray() : configs));
        } else if (path.startsWith("/api/user/")) {
            JSONObject user = user(ex);
            if (user == null) {
                error(ex, 401, "not signed in");
            } else if (path.equals("/api/user/me")) {
                ok(ex, user.getJSONObject("me"));
            } else if (path.equals("/api/user/watchlist")) {
                if (!get) {
                    user.put("watchlist", new JSONObject(body).getJSONArray("payload"));
                    user.put("updated_at", utc(new Date()));
                }
                ok(ex, new JSONObject().put("watchlist", user.optJSONArray("watchlist") == null ? new JSONArray() : user.getJSONArray("watchlist"))
                        .put("updated_at", user.optString("updated_at", "")));
            } else {
                error(ex, 404, "not found");
            }
        } else if (path.equals("/api/config/rn")) {
            ok(ex, new JSONObject().put("version", seed.getString("rn_version")));
        } else if (path.equals("/api/config/coinmarket-and")) {
            ok(ex, seed.getJSONObject("config"));
        } else if (path.equals("/api/config/banner")) {
            // No banner: ads are not served here.
            ok(ex, new JSONObject());
        } else if (path.equals("/api/airdrop-q/summary")) {
            ok(ex, seed.getJSONObject("airdrop"));
        } else if (path.equals("/api/media") || path.equals("/api/news_flash")) {
            String tag = path.equals("/api/news_flash") ? "flash" : query.getOrDefault("tags", "news");
            ok(ex, media(ex, tag, Integer.parseInt(query.getOrDefault("offset", "0")), Integer.parseInt(query.getOrDefault("limit", "10"))));
        } else {
            error(ex, 404, "not found");
        }
    }

    /** The stored state of the calling device, created on first use with the push switches on. */
    private JSONObject device(HttpExchange ex, String body) throws JSONException {
        String id = ex.getRequestHeaders().getFirst("device-id");
        if (id == null && body.startsWith("{")) id = new JSONObject(body).optString("device_id", null);
        if (id == null) id = "";
        JSONObject device = devices.get(id);
        if (device == null) {
            JSONObject push = new JSONObject().put("device_id", id).put("accept_daily_push", true)
                    .put("accept_alert_push", true).put("accept_airdropq_push", true);
            device = new JSONObject().put("push", push).put("alerts", new JSONObject())
                    .put("old_alerts", new JSONObject()).put("news_tags", new JSONObject());
            devices.put(id, device);
        }
        return device;
    }

    /** The user of the "Authorization: JWT token" header, created on first use, or null without a token. */
    private JSONObject user(HttpExchange ex) throws JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("JWT ") || auth.length() == 4) return null;
        String token = auth.substring(4);
        JSONObject user = users.get(token);
        if (user == null) {
            String code = String.format("%08X", token.hashCode());
            user = new JSONObject().put("me", new JSONObject().put("invitation_code", code)
                    .put("country_code", "").put("phone_number", ""));
            users.put(token, user);
        }
        return user;
    }

    /** Moves the device's old price alerts (product_id, key_value, key_enabled) into market alerts of typed configs. */
    private int migrate(JSONObject device) throws JSONException {
        JSONObject old = device.getJSONObject("old_alerts");
        int count = 0;
        for (Iterator<String> it = old.keys(); it.hasNext(); ) {
            String code = it.next();
            JSONObject alert = old.getJSONObject(code);
            JSONArray configs = new JSONArray();
            for (int i = 0; i < ALERT_TYPES.size(); i++) {
                String key = ALERT_TYPES.get(i);
                if (alert.optBoolean(key + "_enabled") && !alert.isNull(key + "_value")) {
                    configs.put(new JSONObject().put("slug", code).put("type", i + 1).put("value", alert.getDouble(key + "_value")));
                }
            }
            if (configs.length() > 0) {
                device.getJSONObject("alerts").put(code, configs);
                count++;
            }
        }
        device.put("old_alerts", new JSONObject());
        return count;
    }

    private JSONObject mediaItem(String id) throws JSONException {
        JSONArray items = seed.getJSONArray("media");
        for (int i = 0; i < items.length(); i++) {
            if (id.equals(items.getJSONObject(i).optString("id"))) return items.getJSONObject(i);
        }
        return null;
    }

    /** Items with the tag, newest first, from offset; dates and links are made from now and the request's host. */
    private JSONArray media(HttpExchange ex, String tag, int offset, int limit) throws JSONException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JSONArray items = seed.getJSONArray("media");
        List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getJSONArray("tags").toString().contains("\"" + tag + "\"")) found.add(items.getJSONObject(i));
        }
        found.sort((a, b) -> Integer.compare(a.optInt("age_minutes"), b.optInt("age_minutes")));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            JSONObject seedItem = found.get(i);
            JSONObject item = new JSONObject(seedItem.toString());
            item.remove("tags");
            item.remove("age_minutes");
            item.put("title", seedItem.optString("text"));
            item.put("created_at", utc(new Date(System.currentTimeMillis() - seedItem.optLong("age_minutes") * 60000)));
            item.put("url", base + "/media/" + seedItem.optString("id"));
            if (seedItem.has("thumbnail")) item.put("thumbnail", base + seedItem.getString("thumbnail"));
            page.put(item);
        }
        return page;
    }

    /** Product codes of a {"product_codes": [...]} body, URL-decoded, known ones only. */
    private List<String> productCodes(JSONObject params) throws Exception {
        List<String> codes = new java.util.ArrayList<>();
        JSONArray list = params.getJSONArray("product_codes");
        for (int i = 0; i < list.length(); i++) {
            String code = URLDecoder.decode(list.getString(i), "UTF-8");
            if (market.products.containsKey(code)) codes.add(code);
        }
        return codes;
    }

    private static JSONArray values(JSONObject object) throws JSONException {
        JSONArray list = new JSONArray();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) list.put(object.get(it.next()));
        return list;
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** A solid square in a colour taken from the file name: 64 px PNG, or a 32 px 32-bit ICO. */
    private static byte[] icon(String name) throws IOException {
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        if (name.endsWith(".ico")) {
            int size = 32, pixels = size * size * 4, mask = size * 4;
            ByteBuffer ico = ByteBuffer.allocate(6 + 16 + 40 + pixels + mask).order(ByteOrder.LITTLE_ENDIAN);
            ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
            ico.put((byte) size).put((byte) size).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32)
                    .putInt(40 + pixels + mask).putInt(22);
            ico.putInt(40).putInt(size).putInt(size * 2).putShort((short) 1).putShort((short) 32)
                    .putInt(0).putInt(pixels).putInt(0).putInt(0).putInt(0).putInt(0);
            for (int i = 0; i < size * size; i++) ico.putInt(rgb | 0xff000000);
            return ico.array();
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String fail(String message) {
        return "{\"success\":false,\"message\":" + JSONObject.quote(message) + "}";
    }

    private static void ok(HttpExchange ex, Object data) throws Exception {
        json(ex, 200, new JSONObject().put("success", true).put("data", data));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, "application/json", fail(message).getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int status, JSONObject answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
