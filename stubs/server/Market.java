// Stand-in for the market data of the app's backend (not reachable here): prices, charts, search and
// coin meta, computed from seed.json of this package.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A product's price is its seed price moved by sine waves of time, so it changes between calls and
 * chart rows agree with the quoted prices. Slow waves take their phase from the coin (one coin
 * moves alike on every exchange), fast ones from the product code.
 */
final class Market {
    private static final double[] PERIODS = {2592000, 604800, 86400, 3600, 300, 17};
    private static final double[] AMPLITUDES = {0.12, 0.05, 0.025, 0.008, 0.003, 0.0008};

    private final JSONObject seed;
    final Map<String, JSONObject> exchanges = new LinkedHashMap<>();
    final Map<String, JSONObject> products = new LinkedHashMap<>();

    Market(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray list = seed.getJSONArray("exchanges");
        for (int i = 0; i < list.length(); i++) {
            exchanges.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("code"), list.getJSONObject(i));
        }
    }

    static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    private static double wave(String key, int k, double t, double period) {
        double phase = new Random(key.hashCode() * 31L + k).nextDouble() * 2 * Math.PI;
        return Math.sin(2 * Math.PI * t / period + phase);
    }

    private static double round(double value) {
        return new BigDecimal(value).round(new MathContext(7)).doubleValue();
    }

    double price(String code, double t) {
        String symbol = code.split("_")[0];
        double a = 0;
        for (int k = 0; k < PERIODS.length; k++) {
            a += AMPLITUDES[k] * wave(k < 3 ? symbol : code, k, t, PERIODS[k]);
        }
        return round(products.get(code).optDouble("price") * Math.exp(a));
    }

    /** 24 h volume in the base coin. */
    double volume(String code, double t) {
        return Math.round(products.get(code).optDouble("volume") * (1 + 0.25 * wave(code, 9, t, 86400)));
    }

    /** USD value of one unit: fiat from the seed rates, a coin from its price in a quote whose value is known. */
    Double usd(String currency, int depth) {
        JSONObject rates = seed.optJSONObject("rates");
        if (rates.has(currency)) return rates.optDouble(currency);
        if (depth > 0) {
            for (String code : products.keySet()) {
                String[] parts = code.split("_");
                Double quote = parts[0].equals(currency) ? usd(parts[1], depth - 1) : null;
                if (quote != null) return price(code, now()) * quote;
            }
        }
        return null;
    }

    JSONObject rates(String base) throws JSONException {
        Double baseUsd = usd(base, 2);
        if (baseUsd == null) return null;
        Set<String> currencies = new LinkedHashSet<>();
        for (Iterator<String> it = seed.getJSONObject("rates").keys(); it.hasNext(); ) currencies.add(it.next());
        for (Iterator<String> it = seed.getJSONObject("coins").keys(); it.hasNext(); ) currencies.add(it.next());
        JSONObject rates = new JSONObject();
        for (String currency : currencies) {
            Double value = usd(currency, 2);
            if (value != null) rates.put(currency, value / baseUsd);
        }
        return rates;
    }

    JSONObject ticker(String code) throws JSONException {
        double t = now();
        double price = price(code, t);
        double volume = volume(code, t);
        String[] parts = code.split("_");
        JSONObject ticker = new JSONObject()
                .put("product_code", code)
                .put("price", price)
                .put("change", round(price - price(code, t - 86400)))
                .put("volume", volume)
                .put("volume_currency", parts[0]);
        Double quoteUsd = usd(parts[1], 1);
        if (quoteUsd != null) ticker.put("volume_usd", Math.round(volume * price * quoteUsd));
        return ticker;
    }

    JSONObject meta(String code) throws JSONException {
        String[] parts = code.split("_");
        JSONObject coin = seed.getJSONObject("coins").getJSONObject(parts[0]);
        return new JSONObject()
                .put("id", code)
                .put("product_code", code)
                .put("symbol", parts[0])
                .put("title", coin.getString("title"))
                .put("slug", coin.getString("slug"))
                .put("icon", coin.getString("icon"))
                .put("exchange", exchanges.get(parts[2]).getString("title"));
    }

    JSONArray exchangeMeta(String exchange) throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : products.keySet()) {
            if (code.endsWith("_" + exchange)) list.put(meta(code));
        }
        return list;
    }

    private boolean matches(String code, String query) throws JSONException {
        JSONObject meta = meta(code);
        String text = code + " " + meta.getString("title") + " " + meta.getString("slug") + " " + meta.getString("exchange");
        return text.toLowerCase().contains(query.toLowerCase());
    }

    /** Matching products with meta and ticker, highest USD volume first. */
    JSONArray search(String query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String code : products.keySet()) {
            if (!matches(code, query)) continue;
            JSONObject item = meta(code);
            JSONObject ticker = ticker(code);
            for (Iterator<String> it = ticker.keys(); it.hasNext(); ) {
                String key = it.next();
                item.put(key, ticker.get(key));
            }
            found.add(item);
        }
        found.sort((a, b) -> Long.compare(b.optLong("volume_usd"), a.optLong("volume_usd")));
        return new JSONArray(found);
    }

    /** Coin symbols by their summed USD volume, highest first. */
    JSONArray hotQueries() throws JSONException {
        Map<String, Long> volumes = new LinkedHashMap<>();
        for (String code : products.keySet()) {
            volumes.merge(code.split("_")[0], ticker(code).optLong("volume_usd"), Long::sum);
        }
        List<String> symbols = new ArrayList<>(volumes.keySet());
        symbols.sort((a, b) -> Long.compare(volumes.get(b), volumes.get(a)));
        return new JSONArray(symbols);
    }

    JSONObject suggest(String query) throws JSONException {
        String q = query.toLowerCase();
        JSONArray exchangeList = new JSONArray();
        for (JSONObject exchange : exchanges.values()) {
            if ((exchange.getString("name") + " " + exchange.getString("title")).toLowerCase().contains(q)) {
                exchangeList.put(new JSONObject().put("name", exchange.getString("name"))
                        .put("title", exchange.getString("title")).put("icon", exchange.getString("icon")));
            }
        }
        JSONArray queries = new JSONArray();
        JSONObject coins = seed.getJSONObject("coins");
        for (Iterator<String> it = coins.keys(); it.hasNext(); ) {
            String symbol = it.next();
            String title = coins.getJSONObject(symbol).getString("title");
            if (symbol.toLowerCase().contains(q)) queries.put(symbol);
            if (title.toLowerCase().contains(q)) queries.put(title);
        }
        return new JSONObject().put("exchanges", exchangeList).put("queries", queries);
    }

    /**
     * Rows [time, open, high, low, close, volume] at multiples of unit within start and end, plus a
     * last row at end; meta holds min and max of the closes and the last price. At most about 1000
     * rows: a finer unit is widened.
     */
    JSONObject chart(String code, long unit, long start, long end) throws JSONException {
        unit = Math.max(Math.max(unit, 1), (end - start + 999) / 1000);
        List<Long> times = new ArrayList<>();
        for (long t = Math.floorDiv(start + unit - 1, unit) * unit; t <= end; t += unit) times.add(t);
        if (times.isEmpty() || times.get(times.size() - 1) != end) times.add(end);
        JSONArray rows = new JSONArray();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, last = 0;
        for (long t : times) {
            double open = price(code, t - unit), close = price(code, t), middle = price(code, t - unit / 2.0);
            rows.put(new JSONArray().put(t).put(open)
                    .put(Math.max(open, Math.max(close, middle))).put(Math.min(open, Math.min(close, middle)))
                    .put(close).put(Math.round(volume(code, t) * unit / 86400.0 * 1000) / 1000.0));
            min = Math.min(min, close);
            max = Math.max(max, close);
            last = close;
        }
        JSONObject meta = new JSONObject().put("min", min).put("max", max).put("last", last)
                .put("unit", unit).put("start", start).put("end", end);
        return new JSONObject().put("success", true).put("data", rows).put("meta", meta);
    }

    /** Code to [time, price] rows from start to end, one per unit; unknown codes are left out. */
    JSONObject priceCharts(JSONArray codes, long unit, long start, long end) throws JSONException {
        unit = Math.max(Math.max(unit, 1), (end - start + 999) / 1000);
        JSONObject charts = new JSONObject();
        for (int i = 0; i < codes.length(); i++) {
            String code = codes.getString(i);
            if (!products.containsKey(code)) continue;
            JSONArray rows = new JSONArray();
            for (long t = start; t < end + unit; t += unit) {
                long at = Math.min(t, end);
                rows.put(new JSONArray().put(at).put(price(code, at)));
            }
            charts.put(code, rows);
        }
        return charts;
    }
}
